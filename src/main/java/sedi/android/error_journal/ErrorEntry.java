/*
 * Realm-stored error record with a label, a stack text and that text's hash, which ErrorJournal
 * uses to find and delete stored copies.
 */
package sedi.android.error_journal;

import io.realm.RealmObject;

public class ErrorEntry extends RealmObject {

    public ErrorEntry(String name, String stack) {
        mName = name;
        mStack = stack;
        // Throws NullPointerException if stack is null.
        mHash = stack.hashCode();
    }

    public ErrorEntry() {
    }

    private String mName;
    private String mStack;
    private int mHash;

    public String getName() {
        return mName;
    }

    public String getStack() {
        return mStack;
    }

    public int getHash() {
        return mHash;
    }
}

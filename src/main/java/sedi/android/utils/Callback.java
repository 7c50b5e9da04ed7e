/*
 * Declares one no-argument method, action, for callers to implement.
 */
package sedi.android.utils;

public interface Callback {
    void action();
}

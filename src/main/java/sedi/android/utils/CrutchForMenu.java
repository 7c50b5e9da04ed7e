package sedi.android.utils;

/** Shared flag of the main menu (set when another bottom page is opened). */
public class CrutchForMenu {
    private static CrutchForMenu sInstance;
    private boolean mState;

    public static synchronized CrutchForMenu getInstance() {
        if (sInstance == null)
            sInstance = new CrutchForMenu();
        return sInstance;
    }

    public void setState(boolean state) {
        mState = state;
    }
}

package sedi.android.utils;

/** An entry of a sub-menu: its name and the action run when chosen (null: just closes the menu). */
public class MenuCommandItem {
    private final String mCommandName;
    private final Runnable mAction;

    public MenuCommandItem(String commandName, Runnable action) {
        mCommandName = commandName;
        mAction = action;
    }

    public String GetCommandName() {
        return mCommandName;
    }

    public boolean isRunnable() {
        return mAction != null;
    }

    public void Run() {
        mAction.run();
    }
}

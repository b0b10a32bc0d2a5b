package com.qihoo360.accounts.ui.base.tools;

/**
 * Runs an action on the first call only.
 */
public class FirstRun {
    public interface Action {
        void execute();
    }

    private boolean mDone;

    public void doFirst(Action action) {
        if (!mDone) {
            // Set before running, so a call made from inside the action, or after it throws, is
            // skipped.
            mDone = true;
            action.execute();
        }
    }
}

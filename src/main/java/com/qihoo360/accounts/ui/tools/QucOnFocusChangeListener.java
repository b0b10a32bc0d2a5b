package com.qihoo360.accounts.ui.tools;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each focus change on to every listener added, so several can watch one view.
 */
public class QucOnFocusChangeListener implements View.OnFocusChangeListener {
    private final List<View.OnFocusChangeListener> mListeners = new ArrayList<View.OnFocusChangeListener>();

    public void addListener(View.OnFocusChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Listeners are called in the order they were added; one added twice is called twice.
        for (View.OnFocusChangeListener l : mListeners) {
            l.onFocusChange(v, hasFocus);
        }
    }
}

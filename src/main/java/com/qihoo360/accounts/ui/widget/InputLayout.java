/*
 * Base class for one-field input rows. Subclasses give the ids of the edit text and of its
 * container; the constructor calls initView, which finds both and makes any touch on the container
 * focus the edit text and open the soft keyboard. The other methods read, set, show or focus that
 * field.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public abstract class InputLayout {
    protected EditText mInputEditText;
    protected View mInputLayout;
    protected ViewFragment mViewFragment;
    protected View mRootView;

    public InputLayout(ViewFragment viewFragment, View rootView) {
        mViewFragment = viewFragment;
        mRootView = rootView;
        // initView runs inside this constructor, so a subclass override executes before the
        // subclass's own field initializers; a field set there and also given an initializer ends
        // up with the initializer's value.
        initView();
    }

    protected void initView() {
        mInputEditText = (EditText) mRootView.findViewById(getInputEditTextResId());
        mInputLayout = mRootView.findViewById(getInputLayoutResId());
        mInputLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction()
                        == MotionEvent.ACTION_CANCEL) {
                    EditTextUtil.setViewFocus(mInputEditText);
                    KeyboardUtil.displaySoftInput(mViewFragment.getAppViewActivity(), mInputEditText);
                }
                // Every touch on the container is consumed, but focus and keyboard only happen on
                // ACTION_UP or ACTION_CANCEL, so they fire once per gesture.
                return true;
            }
        });
    }

    abstract protected int getInputEditTextResId();

    abstract protected int getInputLayoutResId();

    public String getInputValue() {
        // Leading and trailing whitespace is trimmed; PasswordInputView overrides this to keep the
        // text as typed.
        return mInputEditText.getText().toString().trim();
    }

    public void setInputValue(String text) {
        mInputEditText.setText(text);
    }

    public boolean isVisible() {
        return mInputLayout.getVisibility() == View.VISIBLE;
    }

    public void setVisibility(int visibility) {
        mInputLayout.setVisibility(visibility);
    }

    public EditText getInputEditText() {
        return mInputEditText;
    }

    public void showKeyBoard() {
        setViewFocus(mInputEditText);
        KeyboardUtil.displaySoftInput(mViewFragment.getAppViewActivity(), mInputEditText);
        // Puts the caret after the last character, e.g. at position 3 for "abc".
        inputSelectionEnd();
    }

    protected void inputSelectionEnd() {
        String text = mInputEditText.getText().toString();
        mInputEditText.setSelection(text.length());
    }

    /**
     * A null view is ignored.
     */
    public static void setViewFocus(final View v) {
        if (v == null) {
            return;
        }
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.requestFocusFromTouch();
    }
}

/*
 * Wires EditText behaviour for input forms. A delete button tracks whether the field has text and
 * focus, and clears the field when clicked. Focus listeners are combined through one multiplexing
 * listener. The Enter key moves focus to the next usable field or, when none is left, hides the
 * keyboard and runs the caller's action. Every focus move goes through setViewFocus and then shows
 * the soft keyboard.
 */
package com.qihoo360.accounts.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.widget.InputLayout;

public class EditTextUtil {

    public interface Action {
        void execute();
    }

    /**
     * 设置EditText del事件 默认：不聚焦时不显示del
     *
     * @param context
     * @param editText
     * @param delView
     */
    public static void setEditTextDelEvent(final Context context, final EditText editText,
            final View delView) {

        // Starts hidden; the focus listener and the text watcher installed below are what show it
        // again.
        delView.setVisibility(View.GONE);

        // 监听焦点
        setOnFocusChangeListener(editText, new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Shown only while the field is focused and has text: leaving a filled field hides
                // it, and returning to it shows it again.
                if (hasFocus) {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        delView.setVisibility(View.GONE);
                    } else {
                        delView.setVisibility(View.VISIBLE);
                    }
                } else {
                    delView.setVisibility(View.GONE);
                }
            }
        });

        // Unlike the focus rule above, the text watcher added here shows the button on any
        // non-empty text, focused or not.
        setEditTextDelEvent(context, editText, delView, null);
    }
    
    /**
     * 避免OnFocusChangeListener被重复覆盖
     * 
     * @param editText
     * @param onFocusChangeListener
     */
    public static void setOnFocusChangeListener(EditText editText,
            View.OnFocusChangeListener onFocusChangeListener) {
        View.OnFocusChangeListener innerListener = editText.getOnFocusChangeListener();
        // A combined listener already on the field absorbs the new one, so listeners set through
        // this method accumulate instead of replacing each other.
        if (innerListener != null && innerListener instanceof QucOnFocusChangeListener) {
            ((QucOnFocusChangeListener) innerListener).addListener(onFocusChangeListener);
        } else {
            // Any other listener on the field is replaced here and is not carried into the new
            // combined listener.
            innerListener = new QucOnFocusChangeListener();
            ((QucOnFocusChangeListener) innerListener).addListener(onFocusChangeListener);
            editText.setOnFocusChangeListener(innerListener);
        }
    }

    /**
     * 设置EditText del事件
     *
     * @param context
     * @param editText
     * @param delView
     */
    public static void setEditTextDelEvent(final Context context, final EditText editText,
            final View delView, final Action delAction) {

        // 监听变化
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    delView.setVisibility(View.VISIBLE);
                } else {
                    delView.setVisibility(View.GONE);
                }
            }
        });

        // 删除事件
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The action runs before the text is cleared, so it can still read the old
                // content.
                if (delAction != null) {
                    delAction.execute();
                }
                // Clearing fires afterTextChanged with empty text, which hides the delete button.
                editText.setText(null);

                // 重新获取焦点，弹出软键盘
                setViewFocus(editText);
                KeyboardUtil.displaySoftInput(context, editText);
            }
        });
    }

    /**
     * 使光标处于输入内容的最后一个字符
     *
     * @param editText
     */
    public static void selectionEnd(EditText editText) {

        if (editText == null)
            return;

        // Empty text is skipped; otherwise the cursor goes to index length, just after the last
        // character.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            editText.setSelection(editText.getText().toString().length());
        }
    }


    public static void setKeyEnter(final Context context, final View view, final EditText editText) {
        setKeyEnter(context, view, editText, null);
    }

    public static void setKeyEnter(final Context context, final View view, final Action extraAction) {
        setKeyEnter(context, view, null, extraAction);
    }

    public static void setKeyEnter(final Context context, final View view, final EditText editText,
            final Action extraAction) {

        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下回车键时触发
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only the key-down acts, but both the down and up events of Enter are
                    // consumed below, so neither reaches other handlers.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // A target field that is null, not visible or not yet measured counts as
                        // absent, so Enter finishes input instead of moving focus.
                        if (editText == null || editText.getVisibility() != View.VISIBLE
                                || editText.getMeasuredHeight() <= 0) {
                            // 按下后隐藏掉键盘
                            KeyboardUtil.hideSoftInput(context, editText);
                            if (extraAction != null) {
                                extraAction.execute();
                            }
                        } else {
                            // 下一个输入框存在时，跳转到下一个输入框
                            setViewFocus(editText);
                            KeyboardUtil.displaySoftInput(context, editText);
                            EditTextUtil.selectionEnd(editText);
                        }
                    }
                    return true;
                }
                // Other keys return false and keep their normal handling.
                return false;
            }
        });
    }

    public static void setKeyEnter(final Activity context, final Action extraAction,
            final InputLayout... inputLayouts) {
        setKeyEnter(context, extraAction, 0, inputLayouts);
    }

    /**
     * 设置焦点在INPUT上时，enter键监听
     *
     * @param context
     * @param index
     * @param inputLayouts
     */
    private static void setKeyEnter(final Activity context, final Action extraAction,
            final int index,
            final InputLayout... inputLayouts) {
        // Ends the recursion once every layout has a listener; an empty array installs nothing.
        if (index >= inputLayouts.length || inputLayouts.length <= 0) {
            return;
        }
        InputLayout inputLayout = inputLayouts[index];
        inputLayout.getInputEditText().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下回车键时触发
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        // Searches forward from the next index for the first layout that is
                        // visible and measured. Example: with three layouts and the second hidden,
                        // Enter in the first jumps to the third.
                        boolean focused = false;
                        // 跳转到后面第一个可见的输入框
                        for (int p = index + 1; p < inputLayouts.length && !focused; ++p) {
                            InputLayout layout = inputLayouts[p];
                            if (layout.isVisible()) {
                                if (layout.getInputEditText().getMeasuredHeight() > 0) {
                                    layout.showKeyBoard();
                                    focused = true;
                                }
                            }
                        }
                        // Reached from the last usable field, or when every later field is hidden
                        // or unmeasured.
                        if (!focused) {
                            // 没有可跳转的输入框时，隐藏软键盘并执行动作
                            KeyboardUtil.hideSoftInput(context);
                            if (extraAction != null) {
                                extraAction.execute();
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // The recursion installs one listener per layout, for indexes 0 to length minus 1, and
        // each listener captures its own index.
        setKeyEnter(context, extraAction, index + 1, inputLayouts);
    }

    /**
     * 手动设置View 获取焦点，InputText的软键盘状态
     *
     * @param target 需要获取焦点的View
     */
    public static void setViewFocus(View target) {
        if (target != null) {
            // The view is made focusable in both modes first, because focus requests on a
            // non-focusable view are refused.
            target.setFocusable(true);
            target.setFocusableInTouchMode(true);
            target.requestFocus();
            target.requestFocusFromTouch();
        }
    }

}

/*
 * Captcha input row made of an edit text with a delete button and an image of the captcha. A tap
 * on the image calls the callback from setReCaptchAction so the caller can fetch a new captcha.
 * showCaptcha makes the row visible, puts a border on the given bitmap and clears any earlier
 * input.
 */
package com.qihoo360.accounts.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class CaptchaInputView extends InputLayout implements View.OnClickListener {

    private View mDelView;
    private ImageView mImageView;
    private UserActionCallback mReCaptchAction;

    public CaptchaInputView(ViewFragment viewFragment, View rootView) {
        super(viewFragment, rootView);
    }

    @Override
    protected void initView() {
        // super.initView must run first because it sets mInputEditText, which the delete-button
        // wiring below needs.
        super.initView();
        mDelView = mRootView.findViewById(R.id.qihoo_accounts_captcha_del);
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);

        mImageView = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_captcha_img);
        mImageView.setOnClickListener(this);
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_captcha;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_layout_captcha;
    }

    public void showCaptcha(Bitmap bitmap) {
        mInputLayout.setVisibility(View.VISIBLE);
        // setBitmapBorder recycles the bitmap passed in, so the caller must not draw or reuse it
        // afterwards.
        mImageView.setImageBitmap(setBitmapBorder(bitmap));
        mInputEditText.setText("");
    }

    public void setReCaptchAction(UserActionCallback action) {
        mReCaptchAction = action;
    }

    @Override
    public void onClick(View v) {
        if (mReCaptchAction != null) {
            mReCaptchAction.call();
        }
    }

    /**
     * Copies the bitmap onto a new ARGB_8888 bitmap of the same size, leaving out the outer
     * one-pixel frame, then strokes a 2-pixel rectangle in captcha_bound_color along the edge; for
     * a 100x40 image the copied area is (1,1)-(99,39).
     */
    private Bitmap setBitmapBorder(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(0, 0, width, height);

        Canvas canvas = new Canvas(output);
        Rect b_rect = new Rect(1, 1, width - 1, height - 1);
        canvas.drawBitmap(bitmap, b_rect, b_rect, null);

        Paint paint = new Paint();

        paint.setColor(mRootView.getResources().getColor(R.color.captcha_bound_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        canvas.drawRect(rect, paint );
        bitmap.recycle();

        return output;
    }
}

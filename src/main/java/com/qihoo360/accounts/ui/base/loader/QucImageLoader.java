/*
 * Builder collects a URL, a circle flag and the target ImageView. loadImage then downloads the
 * image on a new thread named "quc-image" and decodes it with BitmapFactory. It posts the bitmap
 * to the main looper, where it is optionally cut to a circle and set on the view. An exception or
 * an undecodable body gives null, and then nothing is posted. Each call starts its own thread, and
 * results are neither cached nor cancelled.
 */
package com.qihoo360.accounts.ui.base.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from the network into an ImageView, optionally cut to a circle. A failed load
 * leaves the view as it was.
 */
public class QucImageLoader {
    private final String mUrl;
    private final boolean mCircle;
    private final ImageView mImageView;

    private QucImageLoader(Builder builder) {
        mUrl = builder.mUrl;
        mCircle = builder.mCircle;
        mImageView = builder.mImageView;
    }

    public void loadImage() {
        // An empty URL or a missing view returns before any thread starts.
        if (TextUtils.isEmpty(mUrl) || mImageView == null) {
            return;
        }
        // The handler is bound to the main looper, so the ImageView is touched only on the UI
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download();
                if (bitmap != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The circle crop runs here on the main thread, after the download has
                            // finished.
                            mImageView.setImageBitmap(mCircle ? circle(bitmap) : bitmap);
                        }
                    });
                }
            }
        }, "quc-image").start();
    }

    private Bitmap download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // 15000 ms bounds both connecting and each read, so a stalled server ends in an
            // exception and a null result.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The inner finally closes the stream even when decoding throws; the outer finally
                // then disconnects on every path.
                in.close();
            }
        } catch (Exception e) {
            // Every failure becomes null, including a malformed URL and an HTTP error status that
            // makes getInputStream throw.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Bitmap circle(Bitmap source) {
        // The diameter is the shorter side, and the shader is not shifted. For example, a 200x100
        // source gives a 100x100 output with a radius-50 circle centred at (50,50), showing the
        // source's left 100x100 square.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    public static class Builder {
        private String mUrl;
        private boolean mCircle;
        private ImageView mImageView;

        /**
         * The context is accepted but not kept.
         */
        public Builder(Context context) {
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder toCircleImage(boolean circle) {
            mCircle = circle;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            mImageView = imageView;
            return this;
        }

        public QucImageLoader create() {
            return new QucImageLoader(this);
        }
    }
}

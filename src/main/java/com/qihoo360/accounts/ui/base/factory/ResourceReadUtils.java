/*
 * Every reader first maps the given resource id through the current StyleResourceManager
 * implementation to the id actually in use. It then reads or applies that id with the platform
 * Resources and the context's theme. getPureColorSelector builds on getDrawable: it tints a copy
 * of a drawable with one colour and uses a darker shade of it for the pressed state.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qihoo360.accounts.config.StyleResourceManager;

/**
 * Reads the account screens' resources through StyleResourceManager, so a replacement resource
 * takes the place of the one the code names.
 */
public class ResourceReadUtils {
    private static int resolve(Context context, int resId) {
        // Every public method goes through this mapping, so a replacement resource is used for
        // each read.
        return StyleResourceManager.getImpl().getResourceItem(context, resId).getId();
    }

    public static String getString(Context context, int resId) {
        return context.getString(resolve(context, resId));
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resolve(context, resId), context.getTheme());
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resolve(context, resId), context.getTheme());
    }

    public static int getImageResId(Context context, int resId) {
        return resolve(context, resId);
    }

    public static void setBackground(Context context, View view, int resId) {
        view.setBackgroundResource(resolve(context, resId));
    }

    /**
     * The drawable tinted with the colour ("#rrggbb" or "#aarrggbb"), darker while pressed.
     */
    public static Drawable getPureColorSelector(Context context, int drawableRes, String colorHex) {
        int color = Color.parseColor(colorHex);
        // Each colour channel is scaled to three quarters with integer division while alpha is
        // kept. For example, "#FF8000" (255,128,0) becomes (191,96,0) when pressed.
        int pressed = Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4,
                Color.blue(color) * 3 / 4);
        // mutate gives this drawable its own state, so the tint does not change other drawables
        // loaded from the same resource.
        Drawable drawable = getDrawable(context, drawableRes).mutate();
        // The pressed row must come first because a ColorStateList uses the first row that
        // matches; the empty row matches every state, so it serves as the default.
        drawable.setTintList(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressed, color}));
        return drawable;
    }
}

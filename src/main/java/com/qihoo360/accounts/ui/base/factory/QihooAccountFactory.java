package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout inflater factory of the account screens: views with a registered helper are built
 * by it; all others go to the factory it wraps.
 */
public class QihooAccountFactory implements LayoutInflater.Factory {
    /** Builds one kind of view during inflation. */
    public interface ViewCreateHelper {
        View createView(Context context, AttributeSet attrs);
    }

    private final LayoutInflater.Factory mInject;
    private final Map<String, ViewCreateHelper> mHelpers = new HashMap<String, ViewCreateHelper>();

    public QihooAccountFactory(LayoutInflater.Factory inject) {
        mInject = inject;
    }

    /**
     * The key is the tag name as the inflater passes it. A later helper for the same name replaces
     * the earlier one.
     */
    public void addHelper(String viewClassName, ViewCreateHelper helper) {
        mHelpers.put(viewClassName, helper);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        ViewCreateHelper helper = mHelpers.get(name);
        if (helper != null) {
            return helper.createView(context, attrs);
        }
        // Returning null tells LayoutInflater to build the view itself, the same as when no
        // factory is wrapped.
        return mInject != null ? mInject.onCreateView(name, context, attrs) : null;
    }
}

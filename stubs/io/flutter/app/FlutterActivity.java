/*
 * STAND-IN for the Flutter engine's host Activity: instead of the engine's view it holds a
 * FlutterView stand-in that keeps the channels' handlers.
 */
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity {
    private FlutterView mFlutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This view is never shown, unlike Flutter's, which sets it as the content view.
        mFlutterView = new FlutterView();
    }

    public FlutterView getFlutterView() {
        return mFlutterView;
    }
}

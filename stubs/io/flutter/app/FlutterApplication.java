/*
 * STAND-IN for the Flutter engine's Application (the engine itself is not rebuilt here).
 */
package io.flutter.app;

import android.app.Application;

/**
 * onCreate starts no engine loader, unlike Flutter's.
 */
public class FlutterApplication extends Application {
}

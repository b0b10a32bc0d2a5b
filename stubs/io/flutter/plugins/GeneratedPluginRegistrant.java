/*
 * STAND-IN for the class Flutter's tooling generates to register the app's Dart plugins; no
 * plugin engine runs here, so there is nothing to register.
 */
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {
    /**
     * Empty here; Flutter's generated version registers each plugin.
     */
    public static void registerWith(FlutterActivity registry) {
    }
}

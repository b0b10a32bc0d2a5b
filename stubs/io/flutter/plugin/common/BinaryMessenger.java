/*
 * STAND-IN for the Flutter engine's channel API (the host of the Dart UI, not rebuilt here):
 * the place where the channels of a Flutter view keep their handlers.
 */
package io.flutter.plugin.common;

/**
 * Flutter's takes binary message handlers; this one takes method and stream handlers.
 */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}

/*
 * STAND-IN for the Flutter engine's view (the renderer of the Dart UI is not rebuilt here). It
 * keeps each channel's handler, so that a caller can play the Dart side: invoke a method and read
 * its result, listen to an event channel and read its events.
 */
package io.flutter.view;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * This is not a View and renders nothing, unlike Flutter's.
 */
public class FlutterView implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> mMethodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> mStreamHandlers = new HashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        mMethodHandlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        mStreamHandlers.put(channel, handler);
    }

    /** What Dart's invokeMethod does: the channel's handler gets the call. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = mMethodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** What Dart's receiveBroadcastStream().listen does. */
    public void listen(String channel, EventChannel.EventSink sink) {
        mStreamHandlers.get(channel).onListen(null, sink);
    }

    /** What cancelling that subscription does. */
    public void cancel(String channel) {
        mStreamHandlers.get(channel).onCancel(null);
    }
}

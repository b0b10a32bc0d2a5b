/*
 * STAND-IN for the Flutter engine's channel API: a named channel whose handler answers the calls
 * Dart makes.
 */
package io.flutter.plugin.common;

/**
 * Unlike Flutter's, this channel has no invokeMethod, so Java cannot call Dart.
 */
public final class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger mMessenger;
    private final String mName;

    public MethodChannel(BinaryMessenger messenger, String name) {
        mMessenger = messenger;
        mName = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        mMessenger.setMethodCallHandler(mName, handler);
    }
}

package com.qihoo.pushsdk.multiplex;

/**
 * Implemented by the service handed to MultiplexingManager.
 */
public interface MultiplexCallback {
    /** This app's push service is the active one: keep it alive. */
    void onKeepAliveRequest();

    /** Another app's push service took over: stop this one. */
    void onStopRequested();
}

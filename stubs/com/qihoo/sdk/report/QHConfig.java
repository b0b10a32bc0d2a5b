/*
 * STAND-IN for the statistics SDK's configuration (the SDK and its server are not had here).
 */
package com.qihoo.sdk.report;

public class QHConfig {
    /** Names the SDK's local report file after the app key; this stand-in keeps reports in memory. */
    public static void setFileNameUseAppkey(boolean use) {
    }
}

/*
 * Setters fill a static user id and strategy fields, which the handler installed by
 * initCrashReport reads only when an uncaught exception arrives.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stands for Bugly's CrashReport (com.tencent.bugly:crashreport uploads at init and carries a native handler):
 * nothing is sent; an uncaught exception is written to the log with the user id and the callback's data,
 * then handed to the previous handler.
 */
public final class CrashReport {
    public static final int CRASHTYPE_JAVA_CRASH = 0;
    private static volatile String userId;

    private CrashReport() {}

    /**
     * Does nothing in this stub, whereas Bugly uses the flag to mark the device as a development
     * device.
     */
    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {}

    public static void setUserId(String id) { userId = id; }

    /**
     * appId and isDebug are ignored here; a null strategy makes the handler throw before logging,
     * though the previous handler still runs.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                String report = "user " + userId + ", device " + strategy.deviceId + " (" + strategy.deviceModel + ")";
                CrashHandleCallback cb = strategy.callback;
                if (cb != null) {
                    String stack = Log.getStackTraceString(e);
                    Map<String, String> extra = cb.onCrashHandleStart(CRASHTYPE_JAVA_CRASH, e.getClass().getName(), e.getMessage(), stack);
                    byte[] data = cb.onCrashHandleStart2GetExtraDatas(CRASHTYPE_JAVA_CRASH, e.getClass().getName(), e.getMessage(), stack);
                    report += ", " + extra + (data != null ? ", " + new String(data, StandardCharsets.UTF_8) : "");
                }
                Log.e("CrashReport", report, e);
            } finally {
                if (previous != null) previous.uncaughtException(thread, e);
            }
        });
    }

    public static class UserStrategy {
        String deviceId, deviceModel;
        CrashHandleCallback callback;

        public UserStrategy(Context context) {}

        public synchronized UserStrategy setDeviceID(String deviceId) { this.deviceId = deviceId; return this; }

        public synchronized UserStrategy setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; return this; }

        public synchronized UserStrategy setCrashHandleCallback(CrashHandleCallback callback) { this.callback = callback; return this; }
    }

    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}

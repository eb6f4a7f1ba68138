/*
 * Every method here has an empty body, so the logInfo calls from BroadcastMessages and any other
 * calls return at once and discard their tag, message and throwable arguments.
 */
package com.android.alog;

public abstract class DebugLog {

    public static void logInfo(String msg, String some) {
    }

    public static void logDebug(String msg, String some) {
    }

    public static void logErrorWithThrowable(String msg, String some, Throwable e) {
    }

    public static void logException(String msg, Exception e) {
    }

    public static void logWarning(String msg, String some) {
    }

    public static void logVerbose(String msg, String some) {
    }

    /**
     * The package-private overloads are also empty and differ from the public ones only in access
     * and parameter names.
     */
    static void log(String tag, String msg) {
    }

    static void debugLog(String tag, String msg) {
    }

    static void errorLog(String tag, String msg) {
    }

    static void errorLog(String tag, String msg, Throwable e) {
    }

    static void exceptionInformation(String tag, Exception e) {
    }

    static void infoLog(String tag, String msg) {
    }

    static void warningLog(String tag, String msg) {
    }
}

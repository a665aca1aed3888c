/*
 * Stand-in for the push service that BTSApplication starts, under the name it calls: it keeps
 * what it is given and sends nothing.
 */
package com.onesignal;

import android.content.Context;

public class y2 {
    /** Log levels. */
    public enum z { VERBOSE, NONE }

    static z logLevel;
    static z visualLogLevel;
    static Context context;
    static String appId;
    static boolean started;

    /** Sets the log levels. */
    public static void G1(z level, z visualLevel) {
        logLevel = level;
        visualLogLevel = visualLevel;
    }

    /** Keeps the application context. */
    public static void L0(Context appContext) {
        context = appContext;
    }

    /** Keeps the app id. */
    public static void D1(String id) {
        appId = id;
    }

    /** Marks the service started; nothing is sent. */
    public static void f1() {
        started = true;
    }
}

/*
 * Thin static wrapper that passes info, warning and error messages, optionally with a throwable,
 * straight to android.util.Log under the caller's tag; TAG_NETWORK is a shared tag string.
 */
package com.lorviza.geoquiz.utils;

/**
 * Logging utility
 * 
 */
public class Log {

    public static final String TAG_NETWORK = "NETWORK";

    private static final boolean DEBUG = false;

    public static void i(String tag, String text){
        android.util.Log.i(tag, text);
    }

    public static void e(String tag, String text){
        android.util.Log.e(tag, text);
    }

    public static void e(String tag, String text, Throwable t) {
        android.util.Log.e(tag, text, t);
    }

    public static void w(String tag, String text) {
        android.util.Log.w(tag, text);
    }

}

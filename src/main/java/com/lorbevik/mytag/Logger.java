/*
 * Provides a shared log tag and a static log method with an empty body.
 */
package com.lorbevik.mytag;

public class Logger {
    public static final String TAG = "q";

    // Logging is disabled.
    public static void log(String place , String log){
    }
}

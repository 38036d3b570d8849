/*
 * Sends a message to android.util.Log at the level chosen by a one-letter string, so callers can
 * pick the level at run time.
 */
package com.obladex.hcmv2.utils;

import android.util.Log;

/**
 * Writes one message to the Android log under the tag. The level is the log letter: "d", "e",
 * "i", "v" or "w" (any case); other values log at debug level.
 */
public class LogHelper {

    public static void log(String tag, String message, String level) {
        // A null level throws NullPointerException here; "D" and any unknown letter both reach the
        // debug case.
        switch (level.toLowerCase()) {
            case "e":
                Log.e(tag, message);
                break;
            case "w":
                Log.w(tag, message);
                break;
            case "i":
                Log.i(tag, message);
                break;
            case "v":
                Log.v(tag, message);
                break;
            default:
                Log.d(tag, message);
                break;
        }
    }
}

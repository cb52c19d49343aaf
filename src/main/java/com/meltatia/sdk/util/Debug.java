/*
 * The SDK's log: debug writes at Log's debug level and level4 at level 4, info. A null message,
 * as e.getMessage() may give, is logged as "null".
 */
package com.meltatia.sdk.util;

import android.util.Log;

public class Debug {

    private static final String TAG = "MeltaTiaSDK";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void level4(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}

/*
 * Writes debug-level log lines under one fixed tag; a null message logs as "null".
 */
package app.core.common.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MyWhaleAI";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}

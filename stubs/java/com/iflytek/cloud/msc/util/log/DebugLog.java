// Stand-in for the iFlytek MSC SDK's log switch (com.iflytek.cloud.msc.util.log.DebugLog),
// which is not served: it keeps the switch.
package com.iflytek.cloud.msc.util.log;

public class DebugLog {
    private static boolean showLog;

    /**
     * The flag is only stored here and nothing reads it; in the MSC SDK, this switch turns the
     * SDK's log output on or off.
     */
    public static void setShowLog(boolean show) {
        showLog = show;
    }
}

/*
 * Counts events in a private SharedPreferences file: each event name keys its count, and event +
 * "_label" keeps the latest label.
 */
package app.shared.common.module.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.common.util.AppContext;
import app.core.common.util.LogUtil;

/**
 * 事件统计：记录每个事件的次数和最近一次的标签
 */
public class Analytics {
    private static final String PREFS = "analytics";

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void track(String event, String label) {
        SharedPreferences prefs = prefs();
        // Tracking "open" with "a" and then "b" leaves open = 2 and open_label = "b"; apply writes
        // to disk in the background.
        prefs.edit()
                .putInt(event, prefs.getInt(event, 0) + 1)
                .putString(event + "_label", label)
                .apply();
        LogUtil.log("track " + event + ": " + label);
    }

    /**
     * 清空已记录的事件
     */
    public static void reset() {
        prefs().edit().clear().apply();
    }
}

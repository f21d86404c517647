/*
 * Holds the application Context in a static field; get returns null until set has been called.
 */
package app.core.common.util;

import android.content.Context;

/**
 * 应用的 Context，由 MyApplication 设置
 */
public class AppContext {
    private static Context context;

    public static void set(Context app) {
        context = app;
    }

    public static Context get() {
        return context;
    }
}

/*
 * Shows short or long toasts with the application context, so no Activity is needed; AppContext
 * must be set first.
 */
package app.core.common.util;

import android.widget.Toast;

public class ToastUtil {

    public static void show(String message) {
        Toast.makeText(AppContext.get(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message) {
        Toast.makeText(AppContext.get(), message, Toast.LENGTH_LONG).show();
    }
}

/*
 * Formats a duration in milliseconds with a date pattern by treating it as an instant after the
 * epoch in GMT.
 */
package core.kit.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时长格式化
 */
public class TimeFormatter {

    /**
     * 毫秒按格式输出，如 100000 按 "mm:ss" 为 "01:40"（按 GMT 算，不受时区影响）
     */
    public static String format(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Fields missing from the pattern are dropped: with "mm:ss", 3,700,000 ms (61 min 40 s)
        // prints "01:40".
        return format.format(new Date(millis));
    }
}

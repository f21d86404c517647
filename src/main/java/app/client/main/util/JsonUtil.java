/*
 * Parses JSON into the given class with one shared Gson, returning null whenever parsing throws,
 * so callers cannot tell malformed JSON from a JSON null.
 */
package app.client.main.util;

import com.google.gson.Gson;

/**
 * JSON 解析，解析失败返回 null
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}

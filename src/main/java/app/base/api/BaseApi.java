/*
 * Sends HTTP requests for subclasses through one shared OkHttpClient and Gson. doGet, doPost and
 * doUpload each append the relative path to AppConfig.baseUrl() and hand the request to send,
 * which enqueues it asynchronously. On OkHttp's callback thread the response is checked, its body
 * parsed into the requested class, and exactly one result is posted to the main looper. That
 * result is either onSuccess with the bean or onFailure with a message. A null callback is allowed
 * and simply receives nothing.
 */
package app.base.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.common.base.config.AppConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求基类：OkHttp 异步请求，Gson 解析，结果回到主线程
 */
public class BaseApi {
    /**
     * Static, so every subclass instance shares one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    /**
     * Kept for subclasses; nothing in this class reads it.
     */
    protected Context context;

    public BaseApi(Context context) {
        this.context = context;
    }

    /**
     * params must not be null, because its entries are iterated. HttpUrl.get throws
     * IllegalArgumentException when the concatenated string is not a valid URL, and it throws here
     * on the caller's thread, not through the callback.
     */
    protected <T> void doGet(String url, HashMap<String, String> params, Class<T> cls, ResponseCallback<T> callback) {
        HttpUrl.Builder builder = HttpUrl.get(AppConfig.baseUrl() + url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(builder.build()).build(), cls, callback);
    }

    /**
     * The path is joined to the base URL as a plain string, with no separator added between them.
     */
    protected <T> void doPost(String url, HashMap<String, String> params, Class<T> cls, ResponseCallback<T> callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are sent as empty strings rather than being passed on to the form
            // builder.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        send(new Request.Builder().url(AppConfig.baseUrl() + url).post(body.build()).build(), cls, callback);
    }

    /**
     * 上传文件，文件都放在 fileKey 下
     */
    protected <T> void doUpload(String url, String fileKey, List<File> files, HashMap<String, String> params, Class<T> cls, ResponseCallback<T> callback) {
        // Text fields go first, then one part per file. Every file part uses the same fileKey
        // name, the file's own name and a generic octet-stream type. An empty file list sends only
        // the text fields.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        for (File file : files) {
            body.addFormDataPart(fileKey, file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
        }
        send(new Request.Builder().url(AppConfig.baseUrl() + url).post(body.build()).build(), cls, callback);
    }

    private <T> void send(Request request, Class<T> cls, ResponseCallback<T> callback) {
        // enqueue returns at once; both overrides below run on an OkHttp thread, which is why
        // every outcome is posted to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx responses are reported as, for example, "HTTP 404", and their body
                    // is never parsed.
                    if (!response.isSuccessful()) {
                        fail(callback, "HTTP " + response.code());
                        return;
                    }
                    // Reads the whole body as a string. Gson yields null for an empty body, and
                    // malformed JSON throws into the catch below.
                    T bean = gson.fromJson(response.body().string(), cls);
                    if (bean == null) {
                        fail(callback, "empty response");
                        return;
                    }
                    // 回到主线程
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null) {
                            callback.onSuccess(bean);
                        }
                    });
                } catch (Exception e) {
                    // getMessage() can be null, so onFailure may receive a null message.
                    fail(callback, e.getMessage());
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns above.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts the failure to the main thread; a null callback is ignored, so callers may fire a
     * request without listening.
     */
    private static void fail(ResponseCallback<?> callback, String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onFailure(message);
            }
        });
    }
}

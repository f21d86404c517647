/*
 * Runs HomeModel, a bare BaseApi and CourseApi against a local StubServer under Robolectric. It
 * checks that success arrives on the main thread, that failures become onFailure messages, and
 * that an uploaded file can be read back. result turns the asynchronous callback into a return
 * value by idling the main looper through ServerRule.await, and call also fails the test when the
 * outcome was a failure.
 */
package com.example.mywhaleai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.example.mywhaleai.base.CommonStringBean;
import com.example.mywhaleai.login.bean.GetUserInfoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Consumer;

import app.base.api.BaseApi;
import app.base.api.ResponseCallback;
import app.core.common.school.CourseApi;
import core.common.base.model.HomeModel;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The request layer against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
    /**
     * The rule starts the server before each test and stops it after, so stopping it early inside
     * one test affects no other.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs a request and returns its bean, or "failure: message". */
    private static <T> Object result(Consumer<ResponseCallback<T>> request) {
        // One-element array so the anonymous callback can store the outcome; null means no
        // callback yet.
        Object[] result = new Object[1];
        request.accept(new ResponseCallback<T>() {
            @Override
            public void onSuccess(T bean) {
                // Success must come on the main looper, the thread that await idles.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[0] = bean;
            }

            @Override
            public void onFailure(String message) {
                // Failures are kept as a prefixed string, which call rejects and the tests match
                // by prefix.
                result[0] = "failure: " + message;
            }
        });
        ServerRule.await(() -> result[0] != null);
        // Still null only when await's five seconds ran out.
        assertNotNull("no callback", result[0]);
        return result[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<ResponseCallback<T>> request) {
        Object bean = result(request);
        // A String here can only be a failure, and its text becomes the assertion message.
        assertFalse(String.valueOf(bean), bean instanceof String);
        return (T) bean;
    }

    @Test
    public void beanFromServerOnMainThread_failureWhenStoppedBadStatusOrBadJson() {
        GetUserInfoBean bean = call(cb -> new HomeModel(app).getUserInfo("u1", cb));
        assertEquals("u1", bean.getData().get(0).getId());

        // An anonymous subclass whose instance initialiser calls doGet directly with paths outside
        // ApiUrls.
        new BaseApi(app) {
            {
                Object notFound = result((ResponseCallback<CommonStringBean> cb) -> doGet("api/none", new HashMap<>(), CommonStringBean.class, cb));
                // An unknown path must reach onFailure with its HTTP status in the message.
                assertEquals("failure: HTTP 404", notFound);
                Object html = result((ResponseCallback<CommonStringBean> cb) -> doGet("service.html", new HashMap<>(), CommonStringBean.class, cb));
                // A response that is not the expected JSON must fail rather than yield a bean.
                assertTrue(String.valueOf(html).startsWith("failure"));
            }
        };

        // Once the server is down the request cannot connect, and that must still reach onFailure
        // rather than leave the callback silent.
        rule.server.stop();
        Object stopped = result((ResponseCallback<GetUserInfoBean> cb) -> new HomeModel(app).getUserInfo("u1", cb));
        assertTrue(String.valueOf(stopped).startsWith("failure"));
    }

    @Test
    public void uploadIsStoredAndItsPathReturned() throws Exception {
        File file = File.createTempFile("rec", ".mp3");
        // Four known bytes let the stored copy be compared exactly.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        CommonStringBean upload = call(cb -> new CourseApi(app).uploadVideos("videoList", Collections.singletonList(file), cb));
        // upload.getData() is a full URL, and fetching it synchronously shows that the server kept
        // the file's bytes.
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(upload.getData()).build()).execute().body().bytes();
        assertArrayEquals(new byte[]{1, 2, 3, 4}, stored);
    }
}

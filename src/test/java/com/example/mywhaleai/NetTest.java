package com.example.mywhaleai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.example.mywhaleai.base.CommonStringBean;
import com.example.mywhaleai.cinema.bean.PersonCollectSetBean;
import com.example.mywhaleai.cinema.bean.PersonColletStatuBean;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.login.bean.SignCodeBean;
import com.example.mywhaleai.mailbox.bean.DeleteLetterByIdBean;
import com.example.mywhaleai.mailbox.bean.GetLetterByUserIdBean;
import com.example.mywhaleai.mailbox.bean.ReadLetterBean;
import com.example.mywhaleai.main.bean.HomeUnReadMessage;
import com.example.mywhaleai.main.bean.MedalResultBean;
import com.example.mywhaleai.school.bean.DetailTypeFourBean;
import com.example.mywhaleai.school.bean.DetailTypeOneBean;
import com.example.mywhaleai.school.bean.DetailTypeSevenBean;
import com.example.mywhaleai.school.bean.DetailTypeSixBean;
import com.example.mywhaleai.school.bean.SchoolData;
import com.example.mywhaleai.school.bean.SchoolListBean;
import com.example.mywhaleai.school.bean.WorksBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.base.api.BaseApi;
import app.base.api.ResponseCallback;
import app.client.main.util.JsonUtil;
import app.core.common.presenter.MedalPresenter;
import app.core.common.school.CourseApi;
import app.mailbox.api.MailboxApi;
import app.shared.common.presenter.SchoolListPresenter;
import core.common.base.model.HomeModel;
import core.common.base.util.UserStore;
import core.kit.app.mvp.presenter.CollectPresenter;
import core.whale.app.login.presenter.SignPresenter;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The request layer against the server replacement, and the server rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs a request and returns its bean, or "failure: message". */
    private static <T> Object result(Consumer<ResponseCallback<T>> request) {
        Object[] result = new Object[1];
        request.accept(new ResponseCallback<T>() {
            @Override
            public void onSuccess(T bean) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[0] = bean;
            }

            @Override
            public void onFailure(String message) {
                result[0] = "failure: " + message;
            }
        });
        ServerRule.await(() -> result[0] != null);
        assertNotNull("no callback", result[0]);
        return result[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<ResponseCallback<T>> request) {
        Object bean = result(request);
        assertFalse(String.valueOf(bean), bean instanceof String);
        return (T) bean;
    }

    private void login(String userId) {
        GetUserInfoBean.UserInfoBean user = new GetUserInfoBean.UserInfoBean();
        user.setId(userId);
        UserStore.instance.saveUserInfo(user);
    }

    @Test
    public void beanFromServerOnMainThread_failureWhenStoppedBadStatusOrBadJson() {
        GetUserInfoBean bean = call(cb -> new HomeModel(app).getUserInfo("u1", cb));
        assertEquals("u1", bean.getData().get(0).getId());
        assertEquals(1, bean.getData().get(0).getShows_pay());
        assertTrue(bean.getData().get(0).getSwitch_rest());

        new BaseApi(app) {
            {
                Object notFound = result((ResponseCallback<CommonStringBean> cb) -> doGet("api/none", new HashMap<>(), CommonStringBean.class, cb));
                assertEquals("failure: HTTP 404", notFound);
                Object html = result((ResponseCallback<CommonStringBean> cb) -> doGet("service.html", new HashMap<>(), CommonStringBean.class, cb));
                assertTrue(String.valueOf(html).startsWith("failure"));
            }
        };

        rule.server.stop();
        Object stopped = result((ResponseCallback<GetUserInfoBean> cb) -> new HomeModel(app).getUserInfo("u1", cb));
        assertTrue(String.valueOf(stopped).startsWith("failure"));
    }

    @Test
    public void uploadIsStoredAndItsPathReturned_answerKeptInWorks() throws Exception {
        File file = File.createTempFile("rec", ".mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        CommonStringBean upload = call(cb -> new CourseApi(app).uploadVideos("videoList", Collections.singletonList(file), cb));
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(upload.getData()).build()).execute().body().bytes();
        assertArrayEquals(new byte[]{1, 2, 3, 4}, stored);

        CommonStringBean submit = call(cb -> new CourseApi(app).submitAnswer("u1", "c1", "4", "3", "2", "2", upload.getData(), cb));
        assertTrue(submit.isSuccess());
        assertEquals(upload.getData(), rule.server.answers().get(0).getAsJsonObject().get("file_path").getAsString());
        List<String> audios = call((ResponseCallback<WorksBean> cb) -> new HomeModel(app).getWorksList("c1", cb))
                .getData().stream().map(w -> w.getAudio()).collect(Collectors.toList());
        assertTrue(audios.contains(upload.getData()));
    }

    @Test
    public void smsCodeIssuedIsChecked_referralFromData_newUserUnpaidUntilTestMarksPaid() {
        SignPresenter sign = new SignPresenter(app);
        String phone = "13900000000";
        assertFalse(call((ResponseCallback<SignCodeBean> cb) -> sign.getSmsCode(phone, cb)).getData().isExist());
        String code = rule.server.smsCode(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(1, call((ResponseCallback<GetUserInfoBean> cb) -> sign.loginByPhone(phone, wrong, "WHALE8", cb)).getError_code());
        assertEquals(1, call((ResponseCallback<GetUserInfoBean> cb) -> sign.loginByPhone(phone, code, "NOPE", cb)).getError_code());
        GetUserInfoBean ok = call(cb -> sign.loginByPhone(phone, code, "WHALE8", cb));
        GetUserInfoBean.UserInfoBean user = ok.getData().get(0);
        assertEquals(phone, user.getPhone());
        assertEquals(1, user.getShows_pay());
        // 验证码只能用一次
        assertEquals(1, call((ResponseCallback<GetUserInfoBean> cb) -> sign.loginByPhone(phone, code, "WHALE8", cb)).getError_code());

        rule.server.setPaid(user.getId());
        assertEquals(0, call((ResponseCallback<GetUserInfoBean> cb) -> new HomeModel(app).getUserInfo(user.getId(), cb)).getData().get(0).getShows_pay());
    }

    @Test
    public void weChatCodeMapsToUser_userWithoutPhoneBindsOne() {
        SignPresenter sign = new SignPresenter(app);
        GetUserInfoBean unknown = call(cb -> sign.loginByWeChat("nope", cb));
        assertEquals(0, unknown.getData().size());
        GetUserInfoBean.UserInfoBean u2 = call((ResponseCallback<GetUserInfoBean> cb) -> sign.loginByWeChat("wx-code-2", cb)).getData().get(0);
        assertEquals("u2", u2.getId());
        assertEquals("", u2.getPhone());
        call((ResponseCallback<SignCodeBean> cb) -> sign.getSmsCode("13900000002", cb));
        GetUserInfoBean bound = call(cb -> sign.bindPhone("13900000002", "u2", rule.server.smsCode("13900000002"), "WHALE8", cb));
        assertEquals("13900000002", bound.getData().get(0).getPhone());
        assertEquals("u2", bound.getData().get(0).getId());
    }

    @Test
    public void collectsAddedAreListedUntilRemoved() {
        login("u1");
        CollectPresenter collect = new CollectPresenter(app);
        call((ResponseCallback<PersonCollectSetBean> cb) -> collect.addCollect("v1", cb));
        call((ResponseCallback<PersonCollectSetBean> cb) -> collect.removeCollect("v2", cb));
        List<String> ids = new ArrayList<>();
        call((ResponseCallback<PersonColletStatuBean> cb) -> collect.loadCollectStatus(cb))
                .getData().forEach(d -> ids.add(d.getId()));
        assertEquals(Collections.singletonList("v1"), ids);
    }

    @Test
    public void letterReadIsRead_deletedIsGone_medalSeenClearsBadge() {
        login("u1");
        HomeModel home = new HomeModel(app);
        MailboxApi mail = new MailboxApi(app);
        call((ResponseCallback<ReadLetterBean> cb) -> mail.readLetter("l1", cb));
        call((ResponseCallback<DeleteLetterByIdBean> cb) -> mail.deleteLetter("l2", cb));
        assertEquals(Collections.singletonList("l1"), call((ResponseCallback<GetLetterByUserIdBean> cb) -> mail.getLetters(cb))
                .getData().stream().map(l -> l.getId()).collect(Collectors.toList()));
        assertEquals(0, call((ResponseCallback<HomeUnReadMessage> cb) -> home.getUnReadMessage(cb)).getData().getIs_letter());

        MedalPresenter medals = new MedalPresenter(app);
        assertEquals(12, call((ResponseCallback<MedalResultBean> cb) -> medals.loadMedals(1, "12", cb)).getData().size());
        assertEquals(2, call((ResponseCallback<MedalResultBean> cb) -> medals.loadMedals(2, "12", cb)).getData().size());
        assertEquals(1, call((ResponseCallback<HomeUnReadMessage> cb) -> home.getUnReadMessage(cb)).getData().getIs_model());
        call((ResponseCallback<CommonStringBean> cb) -> medals.updateMedalStatus("m1", cb));
        assertEquals(0, call((ResponseCallback<HomeUnReadMessage> cb) -> home.getUnReadMessage(cb)).getData().getIs_model());
    }

    @Test
    public void schoolWeeksPageDownward_lessonHasAllSevenTypes_modulesThreeFourWithoutVideo() {
        SchoolListPresenter school = new SchoolListPresenter(app);
        assertEquals(3, call((ResponseCallback<SchoolListBean> cb) -> school.loadList("u1", 0, cb)).getData().getWeek());
        SchoolListBean first = call(cb -> school.loadList("u1", 1, cb));
        assertEquals(1, first.getData().getWeek());
        assertEquals("c1", first.getData().getData().get(0).getId());
        assertFalse(call((ResponseCallback<SchoolListBean> cb) -> school.loadList("u1", 9, cb)).isSuccess());

        CourseApi course = new CourseApi(app);
        SchoolData one = call(cb -> course.getCourseData("1", "c1", cb));
        assertFalse(one.getData().getVideo().isEmpty());
        List<Integer> types = new ArrayList<>();
        for (SchoolData.DataBeanX.QuestionBeanX timed : one.getData().getQuestion()) {
            for (SchoolData.DataBeanX.QuestionBeanX.DataBean item : timed.getData()) {
                types.add(item.getType());
                Class<?> detail = item.getType() <= 3 ? DetailTypeOneBean.class : item.getType() == 4 ? DetailTypeFourBean.class
                        : item.getType() == 6 ? DetailTypeSixBean.class : DetailTypeSevenBean.class;
                assertTrue(item.getType() == 5 ? item.getQuestion().size() > 0 : JsonUtil.fromJson(item.getDetail(), detail) != null);
            }
        }
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), types);
        for (String module : new String[]{"3", "4"}) {
            SchoolData data = call(cb -> course.getCourseData(module, "c1", cb));
            assertTrue(data.getData().getVideo().isEmpty());
            assertFalse(data.getData().getQuestion().get(0).getData().get(0).getQuestion().isEmpty());
        }
        assertEquals(1, call((ResponseCallback<SchoolData> cb) -> course.getCourseData("1", "c9", cb)).getError_code());
    }
}

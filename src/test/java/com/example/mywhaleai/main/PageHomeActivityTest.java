/*
 * Robolectric tests of the screen the launcher starts. They cover the first-run intro video and
 * the looping music after it, the setup done on launch (a log tag, text-to-speech, a
 * power-connected toast and the rest reminder service), where each entry leads for signed-in and
 * signed-out users, volume capping and the mask on resume, the pay overlay that follows the
 * server's paid state, closing on a second back press, and Glide's OkHttp loader. click and tapAt
 * clear the queue of started activities, act, idle the main looper and return the class name of
 * the screen that was started, or null, so each assertion sees only its own action. signIn saves
 * the user that UserStore hands to the screen.
 */
package com.example.mywhaleai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.cinema.ListCinemaActivity;
import com.example.mywhaleai.fmstation.FmPageActivity;
import com.example.mywhaleai.library.player.VideoPlayer;
import com.example.mywhaleai.login.LoginRegisterActivity;
import com.example.mywhaleai.login.SignActivity;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.mailbox.MailboxPageActivity;
import com.example.mywhaleai.pictures.ClassPictureActivity;
import com.example.mywhaleai.school.activity.SchoolListActivity;
import com.example.mywhaleai.service.RestService;
import com.example.mywhaleai.setting.PageVerifyActivity;
import com.example.mywhaleai.signin.SignInActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.common.util.AppContext;
import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class PageHomeActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        // The application is taken afresh for each test, since Robolectric builds a new one for
        // every test.
        app = RuntimeEnvironment.getApplication();
        // every media file lasts one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static void signIn(String json) {
        UserStore.instance.saveUserInfo(new Gson().fromJson(json, GetUserInfoBean.UserInfoBean.class));
    }

    /** the screen the launcher starts */
    private ActivityController<PageHomeActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking the launch intent also proves that the manifest names PageHomeActivity as the
        // launcher screen. The same intent is then handed to the activity.
        assertEquals(PageHomeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(PageHomeActivity.class, launcher).setup();
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's clock and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String click(PageHomeActivity home, int id) {
        // Clearing first keeps a screen started by an earlier action from being returned as this
        // action's result.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(id).performClick();
        return opened(home);
    }

    /** the screen that the last action opened, if any */
    private static String opened(PageHomeActivity home) {
        // idle(0) runs the tasks already due, such as an activity start posted by the click
        // handler.
        idle(0);
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** a finger's tap on the entry's place, dispatched from the window as the screen gets it */
    private String tapAt(PageHomeActivity home, int id) {
        shadowOf(home).clearNextStartedActivities();
        View entry = home.findViewById(id);
        int[] at = new int[2];
        entry.getLocationInWindow(at);
        // The touch point is the middle of the entry in window coordinates. For example, a view at
        // (100, 200) that is 80 wide and 40 high is touched at (140, 220).
        float x = at[0] + entry.getWidth() / 2f, y = at[1] + entry.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sending the events through the decor view, rather than calling performClick, lets
        // whatever lies on top at that point take the touch. The intro and pay-overlay checks rely
        // on this.
        home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return opened(home);
    }

    @Test
    public void firstRunPlaysIntroThenLoopsMusicAndSetsUpServices() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // switch_rest true with rest_time "30" sets up the rest reminder checked at the end of
        // this test.
        signIn("{\"id\":\"u1\",\"switch_rest\":true,\"rest_time\":\"30\"}");
        ActivityController<PageHomeActivity> controller = launch();
        PageHomeActivity home = controller.get();

        VideoPlayer player = home.findViewById(R.id.custom_video_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        // the intro lies over the entries
        assertNull(tapAt(home, R.id.btn_cinema));
        // The music player does not exist yet while the intro plays.
        assertNull(home.mediaPlayer);
        // Two seconds is more than the one-second intro set in setUp, so the intro has finished
        // and the music has started.
        idle(2000);
        assertEquals(View.GONE, player.getVisibility());
        assertTrue(home.mediaPlayer.isPlaying());
        assertTrue(home.mediaPlayer.isLooping());

        assertFalse(ShadowLog.getLogsForTag("Sophix").isEmpty());
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The broadcast is delivered when the looper idles, and the toast is read after that.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        assertEquals(app.getString(R.string.power_connected), ShadowToast.getTextOfLatestToast());

        // the rest reminder comes when its 30 minutes are up
        controller.pause().stop().destroy();
        Intent rest = shadowOf(app).getNextStartedService();
        assertEquals(RestService.class.getName(), rest.getComponent().getClassName());
        // startCommand is given flags 0 and start id 1, the way the system would deliver a first
        // start.
        Robolectric.buildService(RestService.class, rest).create().startCommand(0, 1);
        // Thirty minutes is 30 × 60 × 1000 = 1,800,000 ms, which matches rest_time "30".
        idle(30 * 60 * 1000);
        Notification remind = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.rest_remind), remind.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void laterRunLoopsMusicAtOnce() {
        // Writing isFirstRun = false into the "share" preferences, mode 0 (private), before launch
        // skips the intro.
        app.getSharedPreferences("share", 0).edit().putBoolean("isFirstRun", false).commit();
        PageHomeActivity home = launch().get();
        assertEquals(View.GONE, home.findViewById(R.id.custom_video_player).getVisibility());
        assertTrue(home.mediaPlayer.isPlaying());
        assertTrue(home.mediaPlayer.isLooping());
        // On this launch nothing queues a start of RestService.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void entriesOpenTheirScreensForASignedInUser() {
        signIn("{\"id\":\"u2\"}");
        server.server.setPaid("u2");
        PageHomeActivity home = launch().get();
        // Gold "80" appears only after the screen has reloaded the user from the server, so the
        // wait also covers the badge update that comes from the paid state.
        ServerRule.await(() -> "80".equals(UserStore.instance.getUserInfo().getGold()) && home.modelBadge.getVisibility() == View.GONE);
        assertFalse(home.showsPay);
        assertEquals(View.GONE, home.letterBadge.getVisibility());

        assertEquals(MailboxPageActivity.class.getName(), click(home, R.id.btn_mail));
        assertEquals(ListCinemaActivity.class.getName(), click(home, R.id.btn_cinema));
        assertEquals(SchoolListActivity.class.getName(), click(home, R.id.btn_school));
        assertEquals(FmPageActivity.class.getName(), click(home, R.id.btn_fm_pass));
        assertEquals(ClassPictureActivity.class.getName(), click(home, R.id.btn_picture));
        assertEquals(ListRankingActivity.class.getName(), click(home, R.id.btn_ranking));
        assertEquals(PageVerifyActivity.class.getName(), click(home, R.id.btn_setting));
        assertEquals(MyMedalActivity.class.getName(), click(home, R.id.btn_medal));
        assertEquals(SignInActivity.class.getName(), click(home, R.id.bt_login));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // These four entries open no screen. Each shows its line as a toast and speaks the same
        // line through text-to-speech, and the lines are checked in the order of the ids.
        int[] ids = {R.id.btn_answer, R.id.btn_game, R.id.btn_science, R.id.btn_my};
        String[] lines = {"敬请期待智慧对决吧！", "小小智慧家们正在修行哦！", "科技馆馆长去太空遨游啦！", "我的鲸洞还在装修哦！"};
        for (int i = 0; i < ids.length; i++) {
            assertNull(click(home, ids[i]));
            assertEquals(lines[i], ShadowToast.getTextOfLatestToast());
            assertEquals(lines[i], shadowOf(tts).getLastSpokenText());
        }

        // no WeChat on this device: the user is told so
        click(home, R.id.bt_sign);
        assertEquals(app.getString(R.string.sign_wechat_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyEntryAsksASignedOutUserToRegister() {
        // No user is saved in this test, so every entry is expected to lead to
        // LoginRegisterActivity.
        PageHomeActivity home = launch().get();
        int[] ids = {R.id.btn_mail, R.id.btn_cinema, R.id.btn_school, R.id.btn_fm_pass, R.id.btn_picture,
                R.id.btn_ranking, R.id.btn_setting, R.id.btn_medal, R.id.btn_answer, R.id.btn_game,
                R.id.btn_science, R.id.btn_my, R.id.btn_scan};
        for (int id : ids) {
            assertEquals(LoginRegisterActivity.class.getName(), click(home, id));
        }
        // Signed out, the login button opens SignActivity; signed in, it opens SignInActivity, as
        // the test above shows.
        assertEquals(SignActivity.class.getName(), click(home, R.id.bt_login));
    }

    @Test
    public void resumeCapsVolumeShowsMaskAndFollowsTheServer() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume starts at the maximum, and resume must lower it to max × 3 / 5 using integer
        // division. For example, a maximum of 15 becomes 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // With the mask on, the content frame gets a second, visible child on top of the layout.
        MaskState.setOn(true);
        // The local gold is "0", so the later wait for "120" proves that fresh user data came from
        // the server.
        signIn("{\"id\":\"u1\",\"gold\":\"0\"}");
        ActivityController<PageHomeActivity> controller = launch();
        PageHomeActivity home = controller.get();

        assertEquals(max * 3 / 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        FrameLayout content = home.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());

        // unpaid: the school entry shows the pay overlay over the entries, a tap hides it and opens nothing
        ServerRule.await(() -> "120".equals(UserStore.instance.getUserInfo().getGold()) && home.modelBadge.getVisibility() == View.VISIBLE);
        assertTrue(home.showsPay);
        assertEquals(View.VISIBLE, home.letterBadge.getVisibility());
        // For an unpaid user the school entry opens nothing and shows the pay overlay instead.
        assertNull(click(home, R.id.btn_school));
        assertEquals(View.VISIBLE, home.overlayLayout.getVisibility());
        // The tap lands on the overlay rather than on the cinema entry under it, hides the overlay
        // and starts nothing.
        assertNull(tapAt(home, R.id.btn_cinema));
        assertEquals(View.GONE, home.overlayLayout.getVisibility());

        // paid now: the next resume lets the school open
        server.server.setPaid("u1");
        // Pausing and resuming makes the screen ask the server again, so it picks up the new paid
        // state.
        controller.pause().resume();
        ServerRule.await(() -> !home.showsPay);
        assertEquals(SchoolListActivity.class.getName(), click(home, R.id.btn_school));
    }

    @Test
    public void secondBackWithinTwoSecondsCloses() {
        PageHomeActivity home = launch().get();
        // The clock does not move between the two presses, so the second one falls inside the
        // two-second window and finishes the screen.
        home.onBackPressed();
        assertEquals(app.getString(R.string.tv_close), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void imagesLoadThroughOkHttpGlideModule() {
        launch();
        // Launching the screen leaves the application in AppContext.
        assertEquals(app, AppContext.get());
        boolean okHttp = false;
        // The URL serves only as a key for listing the loaders registered for GlideUrl. The test
        // passes if any of them is the OkHttp integration's loader.
        for (ModelLoader<GlideUrl, ?> loader : Glide.get(app).getRegistry().getModelLoaders(new GlideUrl("http://127.0.0.1:18080/a.png"))) {
            okHttp |= loader instanceof OkHttpUrlLoader;
        }
        assertTrue(okHttp);
    }
}

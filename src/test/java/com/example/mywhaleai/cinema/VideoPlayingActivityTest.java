/*
 * Drives VideoPlayingActivity under Robolectric with a three-film list and the StubServer. Every
 * film lasts 10 s through ShadowMediaPlayer, and main-looper time is advanced by hand, so
 * playback, the end of a film and the hiding of the controls happen at known moments. The tests
 * cover the collect icon following the server, previous and next at the ends of the list, seek-bar
 * percentages, moving on at the end of a film, and scanning mode.
 */
package com.example.mywhaleai.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayingActivityTest {
    /**
     * Files on the port ServerRule opens; open's urls and assertPlaying's expected sources both
     * build on it.
     */
    private static final String FILES = "http://127.0.0.1:18080/files/";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Records every MediaPlayer created, so the last entry shows which file is playing now.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // every film lasts 10 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The create listener fills the list for each player the activity makes, across films and
        // activities.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Saved before each test, so collect requests go out as u1.
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
    }

    /** the extras the cinema list or the scan result give */
    private VideoPlayingActivity open(String po, boolean scanning) {
        // The three films carry collect ids v1 to v3 in the same order, and po is the start index
        // as a string.
        Intent intent = new Intent(app, VideoPlayingActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(FILES + "a.mp4", FILES + "b.mp4", FILES + "c.mp4")))
                .putStringArrayListExtra("collect_ids", new ArrayList<>(Arrays.asList("v1", "v2", "v3")))
                .putExtra("po", po)
                .putExtra("name", "小鲸出海")
                .putExtra("is_scanning", scanning);
        VideoPlayingActivity playing = Robolectric.buildActivity(VideoPlayingActivity.class, intent).setup().get();
        // Runs tasks already due, such as preparing the player, without moving the clock.
        idle(0);
        return playing;
    }

    private static void idle(long ms) {
        // idleFor moves the paused main-looper clock forward and runs every task due on the way,
        // so idle(10000) plays a whole film.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertPlaying(VideoPlayingActivity playing, String file) {
        assertEquals(2, playing.player.getCurrentState());
        // Checks the newest player's source, so the player of an earlier film cannot satisfy the
        // check.
        assertEquals(DataSource.toDataSource(FILES + file), players.get(players.size() - 1).getDataSource());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A real down/up pair at (50, 50), 50 ms apart, goes through the view's touch handling,
        // which performClick would bypass.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // 400 ms of looper time passes after the touch, so any reaction posted to the looper has
        // run before the caller checks.
        idle(400);
    }

    private static void assertCollected(VideoPlayingActivity playing, boolean collected) {
        int icon = collected ? R.mipmap.arrow_collect_open : R.mipmap.arrow_collect_close;
        // Waits for the server's answer to set the flag, then checks that the button background
        // was built from the matching mipmap.
        ServerRule.await(() -> playing.isCollected == collected);
        assertEquals(collected, playing.isCollected);
        assertEquals(icon, shadowOf(playing.collectBtn.getBackground()).getCreatedFromResId());
    }

    @Test
    public void playsTheChosenFilmAndTheCollectIconFollowsTheServer() {
        // u1 has collected v2 only
        VideoPlayingActivity playing = open("1", false);
        assertPlaying(playing, "b.mp4");
        // Start index "1" selects b.mp4, whose collect id is v2.
        assertCollected(playing, true);
        // the list is empty after this
        playing.collectBtn.performClick();
        assertCollected(playing, false);
        // Each further click must flip the state again, both on screen and on the server.
        playing.collectBtn.performClick();
        assertCollected(playing, true);
        playing.collectBtn.performClick();
        assertCollected(playing, false);

        // A second activity on index 2 (v3) checks that the state is read per film: v3 starts
        // uncollected and can then be collected.
        VideoPlayingActivity next = open("2", false);
        assertCollected(next, false);
        next.collectBtn.performClick();
        assertCollected(next, true);
    }

    @Test
    public void previousAndNextStopAtTheEndsOfTheList() {
        VideoPlayingActivity playing = open("0", false);
        // At index 0, previous only shows the first-film toast and keeps the position.
        playing.perBtn.performClick();
        assertEquals(app.getString(R.string.is_first_video), ShadowToast.getTextOfLatestToast());
        assertEquals(0, playing.position);

        playing.nextBtn.performClick();
        // idle(0) runs the switch to the next film and its collect request.
        idle(0);
        // each film shows its own collect state (u1 has v2 only)
        assertCollected(playing, true);
        playing.nextBtn.performClick();
        idle(0);
        assertPlaying(playing, "c.mp4");
        assertCollected(playing, false);
        // At the last film, next shows the last-film toast and keeps index 2.
        playing.nextBtn.performClick();
        assertEquals(app.getString(R.string.is_last_video), ShadowToast.getTextOfLatestToast());
        assertEquals(2, playing.position);

        // Going back from the end plays b.mp4 again, with its collected state.
        playing.perBtn.performClick();
        idle(0);
        assertPlaying(playing, "b.mp4");
        assertCollected(playing, true);
    }

    @Test
    public void seekBarPercentSeeksAndControlsHideTwoSecondsAfterTheLastTouch() {
        VideoPlayingActivity playing = open("0", false);
        // Visible at 1900 ms and gone by 2100 ms, which brackets a 2 s hide delay after opening.
        idle(1900);
        assertEquals(View.VISIBLE, playing.controllayout.getVisibility());
        idle(200);
        assertEquals(View.GONE, playing.controllayout.getVisibility());
        assertEquals(View.GONE, playing.bt_layout.getVisibility());
        tap(playing.player);
        assertEquals(View.VISIBLE, playing.controllayout.getVisibility());

        // dragging to 50 % shows 00:05 of 00:10 and seeks there
        SeekBar.OnSeekBarChangeListener drag = shadowOf(playing.seekBar).getOnSeekBarChangeListener();
        // The listener is driven by hand in the order a drag produces: start, progress change,
        // stop.
        drag.onStartTrackingTouch(playing.seekBar);
        playing.seekBar.setProgress(50);
        assertEquals("00:05", playing.startTv.getText().toString());
        assertEquals("00:10", playing.endTv.getText().toString());
        // The seek itself happens on release, after the labels have already moved.
        drag.onStopTrackingTouch(playing.seekBar);
        idle(0);
        assertEquals(5000, playing.player.getCurrentPositionWhenPlaying());

        // 99 % goes to the last second and pauses
        drag.onStartTrackingTouch(playing.seekBar);
        playing.seekBar.setProgress(99);
        drag.onStopTrackingTouch(playing.seekBar);
        idle(0);
        // 99 % of 10,000 ms would be 9900 ms; the expected 9000 ms is the start of the last
        // second.
        assertEquals(9000, playing.player.getCurrentPositionWhenPlaying());
        assertEquals(5, playing.player.getCurrentState());
        // 1999 ms and then 1 ms more pin the hide to exactly 2000 ms after the release.
        idle(1999);
        assertEquals(View.VISIBLE, playing.controllayout.getVisibility());
        idle(1);
        assertEquals(View.GONE, playing.controllayout.getVisibility());
        // playing on, the ticks leave the controls hidden
        playing.playBtn.performClick();
        idle(3000);
        assertEquals(View.GONE, playing.controllayout.getVisibility());
    }

    @Test
    public void aFinishedFilmPlaysTheNextAndTheLastPausesOnceWithTheToast() {
        VideoPlayingActivity playing = open("1", false);
        // From index 1, 10,000 ms finishes b.mp4, and the next film then starts without any click.
        idle(10000);
        assertEquals(2, playing.position);
        assertPlaying(playing, "c.mp4");
        assertCollected(playing, false);

        // Clearing toasts makes the counts below cover only the end of the last film.
        ShadowToast.reset();
        // Another 10 s finishes c.mp4, which has no next film.
        idle(10000);
        assertTrue(playing.isEnded);
        assertEquals(5, playing.player.getCurrentState());
        assertEquals(View.VISIBLE, playing.controllayout.getVisibility());
        // Exactly one toast, so reaching the end shows it only once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.is_last_video), ShadowToast.getTextOfLatestToast());
        // play only repeats the toast
        playing.playBtn.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(5, playing.player.getCurrentState());
        // the previous film pauses again on play
        playing.perBtn.performClick();
        idle(0);
        playing.playBtn.performClick();
        // Still two toasts: going back and pressing play adds no new toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(5, playing.player.getCurrentState());
    }

    @Test
    public void scanningModeShowsNoControls() {
        // is_scanning set to true, as the scan result gives it.
        VideoPlayingActivity playing = open("0", true);
        assertPlaying(playing, "a.mp4");
        assertEquals(View.GONE, playing.controllayout.getVisibility());
        // A touch on the player, which brings the controls back in normal mode, leaves them hidden
        // here.
        tap(playing.player);
        assertEquals(View.GONE, playing.controllayout.getVisibility());
    }
}

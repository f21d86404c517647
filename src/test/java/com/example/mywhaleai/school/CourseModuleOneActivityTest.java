/*
 * Plays module 1 of lesson c1 in Robolectric, from the video's first frame to the report and the
 * start of module 2. setUpDevice gives media fixed lengths, grants the recording permissions,
 * feeds the microphone a steady tone and signs in user u1, so it must run before start, which the
 * @Before does. start launches the activity and waits for its lesson data. The idle and until
 * helpers move the paused main looper's clock, and the tap, speak and recognize helpers act as the
 * child. The static `heard` is shared by every speak and recognize call, and other test classes
 * reuse these helpers.
 */
package com.example.mywhaleai.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.library.player.VideoPlayer;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.school.activity.CourseActivity;
import com.example.mywhaleai.school.activity.CourseModuleOneActivity;
import com.example.mywhaleai.school.view.SchoolQuestionLineVIew;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.core.common.school.helper.QuestionPlayer;
import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class CourseModuleOneActivityTest {
    /**
     * The media info provider matches this source to give the lesson its length; every other
     * source counts as a 200 ms prompt.
     */
    static final String VIDEO = "http://127.0.0.1:18080/files/lesson.mp4";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The recognizer last answered; recognize waits for a different one, so each recording gets
     * exactly one answer. setUpDevice resets it to null, and the first wait then lasts until any
     * recognizer exists.
     */
    private static SpeechRecognizer heard;

    /** the lesson lasts 20 s when withVideo, every prompt 200 ms; the microphone hears a tone */
    static void setUpDevice(boolean withVideo) {
        // QuestionPlayer holds a static player (QuestionRulesTest reads it through getPlayer), so
        // it is released here to keep one test's player out of the next.
        QuestionPlayer.release();
        // When withVideo is false the lesson video gets no media info, so only prompts have a
        // length; QuestionRulesTest uses this and shows question groups itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(VIDEO))
                ? (withVideo ? new ShadowMediaPlayer.MediaInfo(20000, 0) : null)
                : new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each read sleeps 20 ms, like a buffer filling, and fills every 16-bit little-endian
        // sample with the same nonzero value, so a recording holds a steady signal and not
        // silence.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                // The i + 1 bound stops before a trailing odd byte, so a sample never runs past
                // the requested range; size is still returned as if every byte were filled.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = 0x10;
                    data[i + 1] = 0x27; // 10000
                }
                return size;
            }
        });
        heard = null;
        // The module report is checked later for this user_id.
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
    }

    /** as FlowSchollActivity starts module 1 of lesson c1 */
    static CourseModuleOneActivity start() {
        // These extras match what FlowSchollActivity sends; SchoolListActivityTest asserts them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseModuleOneActivity.class)
                .putExtra("module", "1").putExtra("courseId", "c1");
        CourseModuleOneActivity activity = Robolectric.buildActivity(CourseModuleOneActivity.class, intent).setup().get();
        // setup() runs create, start and resume, but the lesson data arrives from the server on
        // another thread, so the test polls dataLoaded before any test reads questions.
        ServerRule.await(() -> activity.dataLoaded);
        return activity;
    }

    static void idle(long ms) {
        // Runs every main-looper task due within ms of simulated time; idle(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** lets the clock run in 100 ms steps (and other threads work) until done */
    static void until(BooleanSupplier done) {
        // The loop allows at most 400 steps, or 40 s of simulated time. The 5 ms real sleep lets
        // background threads such as recording and network work, because the looper clock does not
        // move them. The assert fails the test if done never becomes true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static void waitTitle(CourseModuleOneActivity a, String title) {
        until(() -> a.questionPanel.getVisibility() == View.VISIBLE && title.contentEquals(a.titleView.getText()));
    }

    static void tapOption(CourseModuleOneActivity a, int position) {
        // The first idle runs pending layout so the RecyclerView has view holders;
        // findViewHolderForAdapterPosition returns null for rows not laid out yet.
        idle(0);
        RecyclerView list = a.findViewById(R.id.school_question_option_list_rv);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    static void tapItem(CourseModuleOneActivity a, int viewId, int index) {
        ((ViewGroup) a.findViewById(viewId)).getChildAt(index).performClick();
        idle(0);
    }

    /** what the result overlay says, or null while it is hidden */
    static String result(CourseModuleOneActivity a) {
        // The verdict and the gold text are joined with one space, as in "答对了 +2 金币".
        if (a.resultView.getVisibility() != View.VISIBLE) return null;
        return ((TextView) a.findViewById(R.id.tv_question_result)).getText() + " "
                + ((TextView) a.findViewById(R.id.tv_question_gold)).getText();
    }

    static void next(CourseModuleOneActivity a) {
        a.findViewById(R.id.tv_question_result_next).performClick();
        idle(0);
    }

    /** the child's answer once the recording is handed to the recognizer; null: nothing recognized */
    static void speak(CourseModuleOneActivity a, String text) {
        // speak waits for video_view to show, then for a new recognizer, and then requires
        // video_view to be gone, so each call covers one full prompt-and-record round.
        until(() -> a.findViewById(R.id.video_view).getVisibility() == View.VISIBLE);
        until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != heard);
        assertEquals(View.GONE, a.findViewById(R.id.video_view).getVisibility());
        recognize(text);
    }

    /** what the recognizer makes of the recording; null: nothing recognized */
    static void recognize(String text) {
        // This wait is repeated so that recognize also works when called on its own.
        until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != heard);
        heard = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (text == null) {
            // A null answer takes the error path. In QuestionRulesTest that gives the "没有听到回答 +1
            // 金币" overlay.
            shadowOf(heard).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        } else {
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
            shadowOf(heard).triggerOnResults(results);
        }
        idle(0);
    }

    @Before
    public void setUp() {
        // Every test in this class plays the 20 s video.
        setUpDevice(true);
    }

    @Test
    public void lessonStopsAtEachTimePointThenReportsAndOpensModuleTwo() {
        CourseModuleOneActivity a = start();
        // After 600 ms the video has started and the cover is hidden.
        idle(600);
        assertEquals(View.GONE, a.coverImage.getVisibility());
        assertTrue(a.videoPlayer.getGSYVideoManager().isPlaying());

        // second 2: options, options, item select; the video waits
        waitTitle(a, "听音选图");
        // The video pauses while a group's questions show; it plays again once the group's last
        // result is dismissed.
        assertFalse(a.videoPlayer.getGSYVideoManager().isPlaying());
        tapOption(a, 1);
        assertEquals("答对了 +2 金币", result(a));
        next(a);
        waitTitle(a, "看图选词");
        tapOption(a, 0);
        next(a);
        waitTitle(a, "选出所有红色");
        tapItem(a, R.id.school_question_item_select_view, 0);
        tapItem(a, R.id.school_question_item_select_view, 2);
        assertEquals("答对了 +3 金币", result(a));
        next(a);
        assertEquals(View.GONE, a.questionPanel.getVisibility());
        assertTrue(a.videoPlayer.getGSYVideoManager().isPlaying());

        // second 5: two pictures to name, then one sentence to repeat
        waitTitle(a, "看图说话");
        // Both pictures of the group are answered before any gold shows; the overlay comes only
        // after the second answer.
        speak(a, "red");
        speak(a, "it is blue");
        assertEquals("答对了 +3 金币", result(a));
        next(a);
        waitTitle(a, "跟读");
        speak(a, "green");
        next(a);
        until(() -> a.questionPanel.getVisibility() == View.GONE);

        // later: nine grid and lines
        waitTitle(a, "九宫格");
        tapItem(a, R.id.school_question_nine_view, 4);
        assertEquals("答对了 +2 金币", result(a));
        next(a);
        waitTitle(a, "连线");
        SchoolQuestionLineVIew lines = a.findViewById(R.id.school_question_line_view);
        ViewGroup left = (ViewGroup) lines.getChildAt(0);
        // Each left item is paired with the right item of the same tag. QuestionRulesTest shows
        // that this identity pairing is judged right.
        for (int i = 0; i < 3; i++) {
            left.getChildAt(i).performClick();
            lines.findViewWithTag(i).performClick();
        }
        idle(0);
        next(a);
        assertEquals(View.GONE, a.questionPanel.getVisibility());

        // the end of the video reports the module and opens module 2
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent two = shadowOf(a).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), two.getComponent().getClassName());
        assertEquals("2", two.getStringExtra("module"));
        assertEquals("c1", two.getStringExtra("courseId"));
        assertTrue(a.isFinishing());
        ServerRule.await(() -> server.server.answers().size() > 0);
        JsonObject report = server.server.answers().get(0).getAsJsonObject();
        assertEquals("u1", report.get("user_id").getAsString());
        assertEquals("1", report.get("module").getAsString());
        assertEquals("3", report.get("correct_count").getAsString());
    }

    @Test
    public void aSpokenGroupClosedMidwayStartsAtItsFirstQuestionNextTime() {
        CourseModuleOneActivity a = start();
        waitTitle(a, "听音选图");
        a.findViewById(R.id.btBack).performClick();
        waitTitle(a, "看图说话");
        speak(a, "red");
        // the child leaves the group on its second picture; the group's seek point comes again
        a.findViewById(R.id.btBack).performClick();
        // showQuestionGroup replays the spoken group as if the video had reached its seek point
        // again.
        CourseModuleOneActivity.showQuestionGroup(a, a.questions.get(1));
        speak(a, "red");
        assertEquals(null, result(a));
        speak(a, "it is blue");
        assertEquals("答对了 +3 金币", result(a));
    }

    @Test
    public void thePlayersBackButtonReleasesItAndClosesTheLesson() {
        CourseModuleOneActivity a = start();
        // The player's own back button has to release the player (state back to normal) and finish
        // the activity.
        a.videoPlayer.findViewById(R.id.video_back).performClick();
        assertEquals(VideoPlayer.CURRENT_STATE_NORMAL, a.videoPlayer.getCurrentState());
        assertTrue(a.isFinishing());
    }
}

package com.example.mywhaleai.school;

import static com.example.mywhaleai.school.CourseModuleOneActivityTest.idle;
import static com.example.mywhaleai.school.CourseModuleOneActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.school.activity.CourseActivity;
import com.example.mywhaleai.school.activity.PageSchoolLearnResultActivity;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CourseActivityTest.LoudMicrophone.class)
public class CourseActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private SpeechRecognizer heard;

    /** a child who speaks up: 60 dB, and the recording lands in the output file */
    @Implements(MediaRecorder.class)
    public static class LoudMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            return 1000;
        }

        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), "voice".getBytes());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Before
    public void setUp() {
        CourseModuleOneActivityTest.setUpDevice(true);
    }

    /** as CourseModuleOneActivity and ResultNavigator open a module of lesson c1 */
    private static CourseActivity start(Intent intent) {
        CourseActivity a = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        assertEquals("c1", intent.getStringExtra("courseId"));
        return a;
    }

    private static Intent next(CourseActivity a, Class<?> screen) {
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return intent;
    }

    /** the question dialog or result layer on top, found by one of its views */
    private static View top(CourseActivity a, int id) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View found = content.getChildAt(i).findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    private static String result(CourseActivity a) {
        View title = top(a, R.id.tv_question_result);
        return title == null ? null : ((TextView) title).getText() + " "
                + ((TextView) ((View) title.getParent()).findViewById(R.id.tv_question_gold)).getText();
    }

    private static void goOn(CourseActivity a) {
        top(a, R.id.tv_question_result_next).performClick();
        idle(0);
    }

    private static void tap(CourseActivity a, int option) {
        ((ViewGroup) top(a, R.id.ll_question_options)).getChildAt(option).performClick();
        idle(0);
    }

    /** what the recognizer makes of the child's recording */
    private void say(String text) {
        until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != heard);
        heard = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        shadowOf(heard).triggerOnResults(results);
        idle(0);
    }

    /** the n-th module report the server got */
    private JsonObject answer(int n) {
        ServerRule.await(() -> server.answers().size() >= n);
        return server.answers().get(n - 1).getAsJsonObject();
    }

    @Test
    public void modulesTwoToFourWalkTheirQuestionsSubmitAndEndOnTheResultPage() {
        CourseActivity a = start(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("module", "2").putExtra("courseId", "c1"));
        until(() -> a.progressBar.getMax() == 20);
        // the share button shares the server's share info (no WeChat here)
        a.findViewById(R.id.iv_share_class).performClick();
        ServerRule.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.sign_wechat_missing), ShadowToast.getTextOfLatestToast());

        // the one-second ticker moves the bar; each question second opens its dialog, the video plays on
        a.cancelCountdown();
        a.progressBar.setProgress(2);
        assertEquals("听音选图", ((TextView) top(a, R.id.tv_question_title)).getText().toString());
        tap(a, 0);
        assertTrue(top(a, R.id.ll_question_options).isShown());
        tap(a, 1);
        assertNull(top(a, R.id.ll_question_options));
        a.progressBar.setProgress(4);
        tap(a, 0);
        tap(a, 2);
        assertEquals("答对了 +3 金币", result(a));
        goOn(a);
        a.progressBar.setProgress(6);
        assertTrue(GSYVideoManager.instance().isPlaying());
        say("it is green");
        assertEquals("答对了 +3 金币", result(a));
        goOn(a);
        a.progressBar.setProgress(8);
        say("blue");
        goOn(a);
        Intent three = next(a, CourseActivity.class);
        assertEquals("2", answer(1).get("module").getAsString());
        assertEquals("2", answer(1).get("correct_count").getAsString());

        // module 3 has no video: the questions come one after another; the spoken one records the child
        CourseActivity b = start(three);
        assertEquals("3", three.getStringExtra("module"));
        until(() -> "答对了 +2 金币".equals(result(b)));
        goOn(b);
        say("a fish");
        goOn(b);
        Intent four = next(b, CourseActivity.class);
        assertEquals("3", answer(2).get("module").getAsString());
        assertEquals("2", answer(2).get("correct_count").getAsString());

        // module 4 uploads the recording with its answers and opens the result page
        CourseActivity c = start(four);
        say("hello");
        goOn(c);
        until(() -> "答对了 +2 金币".equals(result(c)));
        goOn(c);
        Intent end = next(c, PageSchoolLearnResultActivity.class);
        assertTrue(end.getBooleanExtra("isShowTransition", false));
        assertEquals("c1", end.getStringExtra("courseId"));
        assertEquals("4", answer(3).get("module").getAsString());
        assertEquals("2", answer(3).get("correct_count").getAsString());
        assertFalse(answer(3).get("file_path").getAsString().isEmpty());
    }
}

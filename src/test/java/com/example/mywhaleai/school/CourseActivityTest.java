/*
 * Robolectric tests of course modules 2 to 4 in CourseActivity, plus the grading of a spoken
 * answer in QuestionDialogFourType. A shadow MediaRecorder, LoudMicrophone, reports a set
 * amplitude and writes a file when recording stops. The helpers look up views on the topmost
 * visible layer of the content frame, read a result as title plus gold, tap options and the next
 * button, and check the n-th module report the server received. Every finished module starts its
 * next screen with courseId c1 and finishes itself. Waiting, idling, device setup and speech
 * recognition come from CourseModuleOneActivityTest.
 */
package com.example.mywhaleai.school;

import static com.example.mywhaleai.school.CourseModuleOneActivityTest.idle;
import static com.example.mywhaleai.school.CourseModuleOneActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.school.activity.CourseActivity;
import com.example.mywhaleai.school.activity.PageSchoolLearnResultActivity;
import com.example.mywhaleai.school.bean.SchoolData.DataBeanX.QuestionBeanX.DataBean;
import com.example.mywhaleai.school.dialog.QuestionDialog;
import com.example.mywhaleai.school.dialog.QuestionDialogFourType;
import com.google.gson.Gson;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Config makes every MediaRecorder in these tests use the LoudMicrophone shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CourseActivityTest.LoudMicrophone.class)
public class CourseActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The listener's callbacks land here in order: a Boolean for each result and "dismiss" for
     * each dismissal.
     */
    private final List<Object> calls = new ArrayList<>();
    private final QuestionDialog.Listener listener = new QuestionDialog.Listener() {
        public void onResult(boolean success) {
            calls.add(success);
        }

        public void dismiss() {
            calls.add("dismiss");
        }
    };

    /** a child who speaks up: 60 dB unless amplitude is 0, and the recording lands in the output file */
    @Implements(MediaRecorder.class)
    public static class LoudMicrophone extends ShadowMediaRecorder {
        /**
         * The amplitude is static, so a test can change it without holding the shadow instance.
         * setUp puts it back to 1000 before each test.
         */
        static int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }

        @Implementation
        protected void stop() {
            // After the normal stop, a few bytes are written to the output path so that a
            // non-empty recording exists to be uploaded.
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
        LoudMicrophone.amplitude = 1000;
    }

    private static CourseActivity start(Intent intent) {
        return Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
    }

    /** the screen a finishing module opens, for lesson c1 */
    private static Intent next(CourseActivity a, Class<?> screen) {
        // peek leaves the intent in the queue, so the wait can poll without using it up; get then
        // takes it out.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("c1", intent.getStringExtra("courseId"));
        assertTrue(a.isFinishing());
        return intent;
    }

    /** a view of the question dialog or result layer on top */
    private static View top(Activity a, int id) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The loop walks the children from last to first so that the topmost layer wins. isShown
        // also fails for views whose ancestors are hidden, so closed dialogs are skipped.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View found = content.getChildAt(i).findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    private static String result(Activity a) {
        View title = top(a, R.id.tv_question_result);
        // The gold text is found under the title's parent, and the two are joined by a space. A
        // missing result layer gives null.
        return title == null ? null : ((TextView) title).getText() + " "
                + ((TextView) ((View) title.getParent()).findViewById(R.id.tv_question_gold)).getText();
    }

    private static void goOn(Activity a) {
        top(a, R.id.tv_question_result_next).performClick();
        // Idling runs whatever the next button posts, such as showing the next question or closing
        // the screen.
        idle(0);
    }

    private static void tap(Activity a, int... options) {
        for (int option : options) {
            ((ViewGroup) top(a, R.id.ll_question_options)).getChildAt(option).performClick();
            idle(0);
        }
    }

    /** what the recognizer makes of the child's recording; null: nothing heard */
    private void say(String text) {
        CourseModuleOneActivityTest.recognize(text);
    }

    /** the n-th module report the server got */
    private JsonObject report(int n, String module, String correct) {
        // The report is taken from the server's list only after at least n have arrived, at index
        // n − 1.
        ServerRule.await(() -> server.server.answers().size() >= n);
        JsonObject report = server.server.answers().get(n - 1).getAsJsonObject();
        // Module and correct_count are compared as one string, so a failure shows both values.
        assertEquals(module + " " + correct, report.get("module").getAsString() + " " + report.get("correct_count").getAsString());
        return report;
    }

    @Test
    public void modulesTwoToFourWalkTheirQuestionsSubmitAndEndOnTheResultPage() {
        CourseActivity a = start(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("module", "2").putExtra("courseId", "c1"));
        // The bar's maximum of 20 is set only once the course has loaded, so the test waits for
        // it.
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
        // After option 0 the options are still shown; after option 1 they are gone.
        assertTrue(top(a, R.id.ll_question_options).isShown());
        tap(a, 1);
        assertNull(top(a, R.id.ll_question_options));
        a.progressBar.setProgress(5);
        // all the answer's letters and no others; a second tap takes a choice back
        tap(a, 0, 1);
        assertNull(result(a));
        // The selection goes from {0, 1} to {0, 1, 2}, {0, 1}, {1}, and then {1, 2}. The result
        // appears only after the last tap.
        tap(a, 2, 2, 0, 2);
        assertEquals("答对了 +3 金币", result(a));
        goOn(a);
        a.progressBar.setProgress(8);
        // The video keeps playing while the spoken question waits for the child.
        assertTrue(GSYVideoManager.instance().isPlaying());
        say("it is green");
        assertEquals("答对了 +3 金币", result(a));
        goOn(a);
        a.progressBar.setProgress(14);
        say("blue");
        goOn(a);
        Intent three = next(a, CourseActivity.class);
        report(1, "2", "2");

        // module 3 has no video: the questions come one after another; the spoken one records the child
        CourseActivity b = start(three);
        assertEquals("3", three.getStringExtra("module"));
        // Module 3 needs no progress moves; the test only waits for the first result to appear.
        until(() -> "答对了 +2 金币".equals(result(b)));
        goOn(b);
        say("a fish");
        goOn(b);
        Intent four = next(b, CourseActivity.class);
        assertEquals("4", four.getStringExtra("module"));
        report(2, "3", "2");
        // a silent retry in the same run earns nothing from the loud recording before it
        LoudMicrophone.amplitude = 0;
        // The same module 3 intent is started again with the microphone silent.
        CourseActivity retry = start(three);
        View level = retry.findViewById(R.id.video_view);
        // The test waits for the view to show and then hide, after which no result layer is up.
        until(level::isShown);
        until(() -> !level.isShown());
        assertNull(result(retry));
        LoudMicrophone.amplitude = 1000;

        // module 4 uploads the recording with its answers and opens the result page
        CourseActivity c = start(four);
        say("hello");
        goOn(c);
        until(() -> "答对了 +2 金币".equals(result(c)));
        goOn(c);
        // The last module opens the result page with isShowTransition set.
        Intent end = next(c, PageSchoolLearnResultActivity.class);
        assertTrue(end.getBooleanExtra("isShowTransition", false));
        // The third report's file_path points into the upload area, which shows that the recording
        // went up with the answers.
        assertTrue(report(3, "4", "2").get("file_path").getAsString().contains("upload/"));
    }

    @Test
    public void draggingTheThumbToEitherEndSeeksJustInsideTheVideo() {
        CourseActivity a = start(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("module", "2").putExtra("courseId", "c1"));
        until(() -> a.progressBar.getMax() == 20);
        a.cancelCountdown();
        // The activity's own seek listener is called directly to stand for a drag of the thumb.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(a.progressBar).getOnSeekBarChangeListener();
        // the end: a second before it; the start: half a second after it
        int[] thumb = {20, 0};
        // With a maximum of 20 seconds, thumb 20 must seek to 19000 ms and thumb 0 to 500 ms. The
        // check allows 100 ms either way.
        int[] at = {19000, 500};
        for (int i = 0; i < 2; i++) {
            drag.onStartTrackingTouch(a.progressBar);
            a.progressBar.setProgress(thumb[i]);
            drag.onStopTrackingTouch(a.progressBar);
            idle(0);
            assertEquals(at[i], GSYVideoManager.instance().getCurrentPosition(), 100);
        }
    }

    @Test
    public void aSpokenAnswerIsRightWhenItHoldsTheAnswerWrongOtherwiseAndUnheardWithoutText() {
        // A plain FragmentActivity hosts the dialog, so it is tested apart from CourseActivity.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuestionDialogFourType four = QuestionDialogFourType.create(host);
        four.attach(host);
        four.setListener(listener);
        // The question has time "1" and answer "red".
        DataBean.QuestionBean red = new Gson().fromJson("{\"time\":\"1\",\"answer\":\"red\"}", DataBean.QuestionBean.class);
        String[] texts = {"it is red", "blue", null};
        String[] seen = {"答对了 +3 金币", "答错了 +0 金币", "没有听到回答 +0 金币"};
        for (int i = 0; i < 3; i++) {
            // The last argument, 3, is the gold that a right answer shows.
            four.show("", "", red, 3);
            say(texts[i]);
            assertEquals(seen[i], result(host));
            goOn(host);
        }
        // The listener gets true once, and false for both the wrong answer and the unheard one; no
        // dismiss is recorded.
        assertEquals(Arrays.asList(true, false, false), calls);
    }
}

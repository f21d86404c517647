/*
 * Tests how questions are judged without the lesson video. setUpDevice(false) leaves the video
 * without a length, and atGroup shows a question group directly. The tests cover retries on
 * options and item selection, judging of the nine grid and of line matching on standalone views,
 * spoken answers that are wrong, silent or right, the gold and correct count that follow, the WAV
 * left by a spoken sentence, and how QuestionViewController ends spoken questions that have no
 * score manager or an unusable time.
 */
package com.example.mywhaleai.school;

import static com.example.mywhaleai.school.CourseModuleOneActivityTest.idle;
import static com.example.mywhaleai.school.CourseModuleOneActivityTest.next;
import static com.example.mywhaleai.school.CourseModuleOneActivityTest.result;
import static com.example.mywhaleai.school.CourseModuleOneActivityTest.speak;
import static com.example.mywhaleai.school.CourseModuleOneActivityTest.tapItem;
import static com.example.mywhaleai.school.CourseModuleOneActivityTest.tapOption;
import static com.example.mywhaleai.school.CourseModuleOneActivityTest.waitTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.school.activity.CourseModuleOneActivity;
import com.example.mywhaleai.school.bean.DetailTypeSevenBean;
import com.example.mywhaleai.school.bean.DetailTypeSixBean;
import com.example.mywhaleai.school.bean.SchoolData;
import com.example.mywhaleai.school.view.SchoolQuestionLineVIew;
import com.example.mywhaleai.school.view.SchoolQuestionNineVIew;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.client.main.speech.evaluate.ScoreManager;
import app.client.main.util.JsonUtil;
import app.core.common.school.helper.QuestionPlayer;
import app.school.question.page.FileUtils;
import app.school.question.page.QuestionViewController;

/** The question rules, on module 1 of lesson c1 with its video left out. */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        CourseModuleOneActivityTest.setUpDevice(false);
    }

    /** the lesson's group at a time point, as the video would reach it */
    private static CourseModuleOneActivity atGroup(int index) {
        // The index selects a group from the loaded schoolData; idle(600) matches the start of the
        // video test.
        CourseModuleOneActivity a = CourseModuleOneActivityTest.start();
        idle(600);
        CourseModuleOneActivity.showQuestionGroup(a, a.schoolData.getData().getQuestion().get(index));
        return a;
    }

    @Test
    public void wrongChoicesPayNothingUntilTheRightOnesAreChosen() {
        CourseModuleOneActivity a = atGroup(0);
        waitTitle(a, "听音选图");
        // A wrong option shows no overlay, and the right one (option 1) then pays 2 gold.
        tapOption(a, 0);
        assertNull(result(a));
        tapOption(a, 1);
        assertEquals("答对了 +2 金币", result(a));
        next(a);
        waitTitle(a, "看图选词");
        tapOption(a, 0);
        next(a);

        // two red ones among three: the blue one is wrong and the prompt plays again
        waitTitle(a, "选出所有红色");
        tapItem(a, R.id.school_question_item_select_view, 1);
        // After 50 ms, the 200 ms prompt that replays on a wrong item is still playing.
        idle(50);
        assertTrue(QuestionPlayer.getPlayer().isPlaying());
        assertNull(result(a));
        tapItem(a, R.id.school_question_item_select_view, 0);
        assertNull(result(a));
        tapItem(a, R.id.school_question_item_select_view, 2);
        assertEquals("答对了 +3 金币", result(a));
        next(a);
        assertEquals(View.GONE, a.questionPanel.getVisibility());
    }

    @Test
    public void nineGridAndLinesJudgeByTheDetailAnswer() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> verdicts = new ArrayList<>();
        SchoolQuestionNineVIew nine = new SchoolQuestionNineVIew(context);
        // Each finished answer adds its verdict, in order, to the same list as the lines below.
        nine.setOnSelectedListener(verdicts::add);
        // Of the nine cells, child 4 (the fifth) matches answer "E", so tapping child 0 and then
        // child 4 gives false, then true.
        nine.setData(JsonUtil.fromJson("{\"question\":[{},{},{},{},{},{},{},{},{}],\"answer\":\"E\"}", DetailTypeSixBean.class));
        nine.getChildAt(0).performClick();
        nine.getChildAt(4).performClick();

        SchoolQuestionLineVIew lines = new SchoolQuestionLineVIew(context);
        lines.setOnSelectedListener(verdicts::add);
        DetailTypeSevenBean three = JsonUtil.fromJson("{\"question\":[{},{},{}]}", DetailTypeSevenBean.class);
        ViewGroup left = (ViewGroup) lines.getChildAt(0);
        // The first try crosses items 0 and 1 and is wrong; the second pairs each item with its
        // own tag and is right.
        int[][] tries = {{1, 0, 2}, {0, 1, 2}};
        for (int[] pairs : tries) {
            // setData resets the view before each try; left is read only once, so the same child
            // container must be refilled.
            lines.setData(three);
            for (int i = 0; i < 3; i++) {
                left.getChildAt(i).performClick();
                lines.findViewWithTag(pairs[i]).performClick();
            }
        }
        // The nine grid gives false and then true, and the lines give false and then true.
        assertEquals(Arrays.asList(false, true, false, true), verdicts);
    }

    @Test
    public void spokenAnswersScoreRightWrongOrSilentAndGoldComesOnlyWithTheLast() throws Exception {
        CourseModuleOneActivity a = atGroup(1);
        waitTitle(a, "看图说话");
        // A wrong word shows nothing yet. Silence ends the question with "没有听到回答 +1 金币".
        speak(a, "yellow");
        assertNull(result(a));
        speak(a, null);
        assertEquals("没有听到回答 +1 金币", result(a));
        next(a);
        waitTitle(a, "跟读");
        speak(a, "a green fish");
        assertEquals("答对了 +3 金币", result(a));
        next(a);
        // wrong and right count, silence does not
        assertEquals(2, a.correctCount);

        // the sentence was recorded as a WAV named after its item
        File wav = new File(a.getExternalFilesDir(null), ScoreManager.BASE_PATH + "c1/1/1.wav");
        // The header reader leaves a stream open; it is closed at once because only the offsets
        // are used.
        FileUtils.WavHeader header = FileUtils.readWavHeader(wav);
        header.stream.close();
        byte[] size = new byte[4];
        try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
            file.seek(header.dataChunkOffset);
            file.readFully(size);
        }
        assertEquals(44, header.dataStart);
        assertTrue(wav.length() > 44);
        // The data size field must equal the file length minus the 44-byte header, so it was
        // written after the recording ended.
        assertEquals(wav.length() - 44, FileUtils.bytesToInt(size));
    }

    @Test
    public void spokenQuestionsWithNoScorerOrNoTimeEndAsNotSpoken() {
        CourseModuleOneActivity a = CourseModuleOneActivityTest.start();
        // A new controller drives the activity's views with no score manager set.
        QuestionViewController c = new QuestionViewController();
        c.setVideoView(a.findViewById(R.id.video_view));
        List<Integer> results = new ArrayList<>();
        c.setAnswerListener(results::add);
        // with no score manager, as with no time, nothing is heard
        for (String time : new String[]{"1", "", "x"}) {
            // Type 4 carries its time inside the JSON string detail, and type 5 carries it in a
            // top-level question list; T is replaced by the time under test.
            for (String item : new String[]{"{type:4,detail:\"{question:[{time:'T'}]}\"}", "{type:5,question:[{time:'T'}]}"}) {
                c.bind(a, a.questionPanel, a.resultView, JsonUtil.fromJson(item.replace("T", time), SchoolData.DataBeanX.QuestionBeanX.DataBean.class));
                idle(1000);
                if (time.equals("1")) {
                    assertEquals("没有听到回答 +1 金币", result(a));
                    next(a);
                }
            }
        }
        // Three times for each of two items gives six binds, and each one reports 2.
        assertEquals(Arrays.asList(2, 2, 2, 2, 2, 2), results);
    }
}

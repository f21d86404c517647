package com.example.mywhaleai.school;

import static com.example.mywhaleai.school.CourseModuleOneActivityTest.idle;
import static com.example.mywhaleai.school.CourseModuleOneActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.mywhaleai.R;
import com.example.mywhaleai.school.bean.SchoolData.DataBeanX.QuestionBeanX.DataBean;
import com.example.mywhaleai.school.dialog.QuestionDialog;
import com.example.mywhaleai.school.dialog.QuestionDialogFourType;
import com.example.mywhaleai.school.dialog.QuestionDialogOneType;
import com.example.mywhaleai.school.dialog.QuestionDialogThreeType;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionDialogTest {
    private final List<Object> calls = new ArrayList<>();
    private final QuestionDialog.Listener listener = new QuestionDialog.Listener() {
        public void onResult(boolean success) {
            calls.add(success);
        }

        public void dismiss() {
            calls.add("dismiss");
        }
    };
    private Activity host;

    @Before
    public void setUp() {
        CourseModuleOneActivityTest.setUpDevice(false);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void tap(int... options) {
        for (int option : options) {
            ((ViewGroup) host.findViewById(R.id.ll_question_options)).getChildAt(option).performClick();
        }
    }

    private static DataBean group(String json) {
        return new Gson().fromJson(json, DataBean.class);
    }

    /** the recognizer's text for the recording, or nothing heard; then the result the child sees */
    private String hear(String text) {
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before);
        SpeechRecognizer heard = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (text == null) {
            shadowOf(heard).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        } else {
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
            shadowOf(heard).triggerOnResults(results);
        }
        idle(0);
        String seen = ((TextView) host.findViewById(R.id.tv_question_result)).getText() + " "
                + ((TextView) host.findViewById(R.id.tv_question_gold)).getText();
        host.findViewById(R.id.tv_question_result_next).performClick();
        return seen;
    }

    @Test
    public void choicesAreRightOnlyWithExactlyTheAnswerLetters() {
        QuestionDialogOneType one = QuestionDialogOneType.create(host);
        one.attach(host);
        one.setListener(new QuestionDialogOneType.Listener() {
            public void onNext() {
                calls.add("next");
            }

            public void dismiss() {
                calls.add("dismiss");
            }
        });
        one.show(group("{\"name\":\"听音选图\",\"question\":[{},{}],\"answer\":{\"answer_correct\":\"B\"}}"));
        tap(0);
        assertEquals(Collections.emptyList(), calls);
        tap(1);
        assertEquals(Collections.singletonList("next"), calls);
        one.dismiss(host);

        calls.clear();
        QuestionDialogThreeType three = QuestionDialogThreeType.create(host);
        three.attach(host);
        three.setListener(listener);
        three.show("", group("{\"question\":[{},{},{}]}").getQuestion(), Arrays.asList("A", "C"), "选出所有红色");
        tap(0, 1);
        // a second tap takes a choice back
        tap(2, 2, 0, 2);
        host.findViewById(R.id.iv_question_close).performClick();
        assertEquals(Arrays.asList(false, true, "dismiss"), calls);
    }

    @Test
    public void aSpokenAnswerIsRightWhenItHoldsTheAnswerWrongOtherwiseAndUnheardWithoutText() {
        QuestionDialogFourType four = QuestionDialogFourType.create(host);
        four.attach(host);
        four.setListener(listener);
        DataBean.QuestionBean red = group("{\"question\":[{\"time\":\"1\",\"answer\":\"red\"}]}").getQuestion().get(0);
        four.show("", "", red, 3);
        assertEquals("答对了 +3 金币", hear("it is red"));
        four.show("", "", red, 3);
        assertEquals("答错了 +0 金币", hear("blue"));
        four.show("", "", red, 3);
        assertEquals("没有听到回答 +0 金币", hear(null));
        assertEquals(Arrays.asList(true, false, false), calls);
    }
}

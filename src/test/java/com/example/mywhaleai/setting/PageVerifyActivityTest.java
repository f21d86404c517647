/*
 * Drives the verify page in Robolectric: it reads the shown question, answers it wrong and then
 * right, and checks that only the right answer reveals the eye-care switch. Turning the switch on
 * must set MaskState, and a freshly built page must show the switch already checked.
 */
package com.example.mywhaleai.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.main.MaskState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageVerifyActivityTest {
    /**
     * Splits the question on runs of non-digits and multiplies the first two numbers, so a
     * question like 7×8=? gives 7 and 8, then 56. The text must start with a digit, or the first
     * piece is empty and parseInt throws.
     */
    private static int product(PageVerifyActivity activity) {
        String[] factors = ((TextView) activity.findViewById(R.id.tv_question)).getText().toString().split("\\D+");
        return Integer.parseInt(factors[0]) * Integer.parseInt(factors[1]);
    }

    private static void answer(PageVerifyActivity activity, int value) {
        ((EditText) activity.findViewById(R.id.et_answer)).setText(String.valueOf(value));
        activity.findViewById(R.id.btn_verify).performClick();
    }

    @Test
    public void grownUpCheckThenEyeCareSwitchIsKept() {
        PageVerifyActivity activity = Robolectric.buildActivity(PageVerifyActivity.class).setup().get();
        Switch eyeCare = activity.findViewById(R.id.sw_eye_care);

        // One more than the product is never the right answer, so the wrong-answer toast must show
        // and the switch must stay hidden.
        answer(activity, product(activity) + 1);
        assertEquals(activity.getString(R.string.verify_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, eyeCare.getVisibility());

        answer(activity, product(activity));
        assertEquals(View.VISIBLE, eyeCare.getVisibility());
        assertFalse(eyeCare.isChecked());
        eyeCare.performClick();
        assertTrue(MaskState.isOn());

        // a new visit shows the kept state
        PageVerifyActivity again = Robolectric.buildActivity(PageVerifyActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.sw_eye_care)).isChecked());
    }
}

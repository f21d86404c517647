/*
 * Walks the registration screen's three steps (name, sex, birthday), each a fragment in
 * activity.steps, with the next button moving on and the last press sending the data to the
 * ServerRule server. Along the way it checks that showing the name step again adds no rows, that a
 * preset name fills the input, that the uploaded avatar gets a URL under AppConfig.baseUrl, and
 * the default sex and birthday. At the end the activity finishes and UserStore holds a signed-in
 * user with the chosen name and avatar.
 */
package com.example.mywhaleai.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.infoSetting.fragment.SignNameFragment;
import com.example.mywhaleai.infoSetting.fragment.SignSexFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import core.common.base.config.AppConfig;
import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void namesSexAndBirthdayGoToTheServerAndTheUserIsSaved() {
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // The 100 ms idle lets the work that setup posted run before steps are switched.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // Shown again, the name step keeps its one row of names.
        SignNameFragment nameStep = (SignNameFragment) activity.steps[0];
        activity.showStep(1);
        shadowOf(getMainLooper()).idle();
        activity.showStep(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, nameStep.names.size());

        // Name step: a preset fills the input and its cell gets another name.
        nameStep.nameList.findViewById(R.id.tv_name_two).performClick();
        assertEquals("甜甜", activity.nameInput.getText().toString());
        assertNotEquals("甜甜", nameStep.names.get(0).getNameTwo());
        activity.avatarView.performClick();
        ServerRule.await(() -> activity.avatar != null);
        // The avatar becomes the server's path for the uploaded file, joined onto the base URL.
        assertEquals(AppConfig.baseUrl() + "files/avatar.png", activity.avatar);

        // Sex step: "0" until chosen.
        next(activity);
        assertEquals("0", activity.sex);
        ((SignSexFragment) activity.steps[1]).femaleButton.performClick();
        // Tapping the female button sets sex to "2".
        assertEquals("2", activity.sex);

        // Birthday step: today by default.
        next(activity);
        Calendar today = Calendar.getInstance();
        // MONTH is zero-based, hence the +1, and nothing is zero-padded: month index 2 and day 5
        // appear as "-3-5".
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH), activity.birthday);

        next(activity);
        // The last next press submits everything, and the activity finishes only after the server
        // answers.
        ServerRule.await(activity::isFinishing);
        assertTrue(UserStore.instance.isLogin());
        assertEquals("甜甜", UserStore.instance.getUserInfo().getUser_name());
        assertEquals(activity.avatar, UserStore.instance.getUserInfo().getHead_portrait());
    }

    /**
     * Presses next and drains the main looper, so the step change has run before the next
     * assertion.
     */
    private static void next(LoginRegisterActivity activity) {
        View next = activity.findViewById(R.id.tv_register_next);
        next.performClick();
        shadowOf(getMainLooper()).idle();
    }
}

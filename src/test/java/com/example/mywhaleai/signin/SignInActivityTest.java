/*
 * Stores a user parsed from JSON in UserStore, then launches SignInActivity through its companion
 * start from a bare activity. It builds the page from the intent that call fired and checks that
 * the name and gold lines show the stored values.
 */
package com.example.mywhaleai.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    @Test
    public void showsTheSignedInUsersNameAndGold() {
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\",\"user_name\":\"小鲸\",\"gold\":\"120\"}", GetUserInfoBean.UserInfoBean.class));
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        SignInActivity.Companion.start(home);
        // getNextStartedActivity hands back the intent that start() fired, so the page is built
        // with whatever start put into it.
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("小鲸", ((TextView) page.findViewById(R.id.tv_sign_in_name)).getText().toString());
        assertEquals(page.getString(R.string.sign_gold, "120"), ((TextView) page.findViewById(R.id.tv_sign_in_gold)).getText().toString());
    }
}

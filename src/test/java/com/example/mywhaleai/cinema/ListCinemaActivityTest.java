/*
 * Opens ListCinemaActivity as the signed-in user u1 against the StubServer, waits for three films
 * in its adapter, taps the second and checks the extras handed to VideoPlayingActivity.
 */
package com.example.mywhaleai.cinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class ListCinemaActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void listsTheServersFilmsAndATapPlaysFromThatFilm() {
        // A stored id makes UserStore report a signed-in user before the activity starts.
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
        ListCinemaActivity cinema = Robolectric.buildActivity(ListCinemaActivity.class).setup().get();
        ServerRule.await(() -> cinema.adapter.getData().size() == 3);

        RecyclerView list = cinema.findViewById(R.id.rv_cinema);
        // Measuring and laying out by hand makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent play = shadowOf(cinema).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), play.getComponent().getClassName());
        // All films' collect ids and urls go along with the tapped index, so index 1 arrives as
        // "po" "1" next to the full list.
        assertEquals(Arrays.asList("v1", "v2", "v3"), play.getStringArrayListExtra("collect_ids"));
        assertEquals("http://127.0.0.1:18080/files/lesson.mp4", play.getStringArrayListExtra("urls").get(1));
        assertEquals("1", play.getStringExtra("po"));
        assertEquals("海底花园", play.getStringExtra("name"));
    }
}

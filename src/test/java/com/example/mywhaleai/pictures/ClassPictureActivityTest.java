/*
 * Robolectric tests of the class-picture screen against the local server. A tap on a category
 * reloads the class list, and a tap on a class starts VideoPlayingActivity with its video urls,
 * collect ids, position and name. Collecting a class in the player is stored on the server for
 * that class only. tap waits until the wanted row is laid out before clicking it. play builds the
 * player from a captured intent and waits until its spinner, the last child of the content frame,
 * is hidden.
 */
package com.example.mywhaleai.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.cinema.VideoPlayingActivity;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class ClassPictureActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static void tap(ClassPictureActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // A row has no view holder until layout has placed it, so the click waits for it.
        ServerRule.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void categoryListsItsClassesAndATapPlaysTheVideos() {
        ClassPictureActivity activity = Robolectric.buildActivity(ClassPictureActivity.class).setup().get();
        // the first category's classes come with the categories
        ServerRule.await(() -> activity.categoryAdapter.getData().size() == 2 && activity.classAdapter.getData().size() == 2);

        // Category position 1 is the second category; its list holds a single class.
        tap(activity, R.id.rv_category, 1);
        ServerRule.await(() -> activity.classAdapter.getData().size() == 1);
        assertEquals("鲸鱼", activity.classAdapter.getItem(0).getName());

        tap(activity, R.id.rv_picture_class, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), intent.getComponent().getClassName());
        // Each extra is checked: the video url list, the list of collect ids, the position sent as
        // the string "0" and the class name.
        assertTrue(intent.getStringArrayListExtra("urls").get(0).endsWith("files/lesson.mp4"));
        assertEquals(Collections.singletonList("pc3"), intent.getStringArrayListExtra("collect_ids"));
        assertEquals("0", intent.getStringExtra("po"));
        assertEquals("鲸鱼", intent.getStringExtra("name"));
    }

    private static VideoPlayingActivity play(Intent intent) {
        VideoPlayingActivity playing = Robolectric.buildActivity(VideoPlayingActivity.class, intent).setup().get();
        // the loading spinner is shown until the collect list comes
        ViewGroup content = playing.findViewById(android.R.id.content);
        // Both checks are needed: the last child must be the ProgressBar, and it must be GONE,
        // which happens once the collect list has arrived.
        ServerRule.await(() -> content.getChildAt(content.getChildCount() - 1) instanceof ProgressBar
                && content.getChildAt(content.getChildCount() - 1).getVisibility() == View.GONE);
        return playing;
    }

    @Test
    public void aClassCollectedInThePlayerStaysCollected_anotherDoesNot() {
        // Media here reports ten seconds, so playback is still running while the test works with
        // the player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
        ClassPictureActivity activity = Robolectric.buildActivity(ClassPictureActivity.class).setup().get();
        ServerRule.await(() -> activity.classAdapter.getData().size() == 2);
        tap(activity, R.id.rv_picture_class, 0);
        // getNextStartedActivity removes the intent from the queue, so each tap's intent is taken
        // before the next tap.
        Intent cat = shadowOf(activity).getNextStartedActivity();
        tap(activity, R.id.rv_picture_class, 1);
        Intent dog = shadowOf(activity).getNextStartedActivity();

        VideoPlayingActivity playing = play(cat);
        playing.collectBtn.performClick();
        // isCollected turns true only after the collect request completes, hence the wait.
        ServerRule.await(() -> playing.isCollected);
        // A new player built from the same intent must read the collected state back from the
        // server.
        assertTrue(play(cat).isCollected);
        VideoPlayingActivity other = play(dog);
        // The collect button of the other class still shows the not-collected drawable, which the
        // shadow reports as its resource id.
        assertEquals(R.mipmap.arrow_collect_close, shadowOf(other.collectBtn.getBackground()).getCreatedFromResId());
        assertFalse(other.isCollected);
    }
}

package com.example.mywhaleai.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.cinema.VideoPlayingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClassPictureActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static void tap(ClassPictureActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        ServerRule.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void categoryListsItsClassesAndATapPlaysTheVideos() {
        ClassPictureActivity activity = Robolectric.buildActivity(ClassPictureActivity.class).setup().get();
        // the first category's classes come with the categories
        ServerRule.await(() -> activity.categoryAdapter.getData().size() == 2 && activity.classAdapter.getData().size() == 2);

        tap(activity, R.id.rv_category, 1);
        ServerRule.await(() -> activity.classAdapter.getData().size() == 1);
        assertEquals("鲸鱼", activity.classAdapter.getItem(0).getName());

        tap(activity, R.id.rv_picture_class, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringArrayListExtra("urls").get(0).endsWith("files/lesson.mp4"));
        assertEquals(Collections.singletonList("pc3"), intent.getStringArrayListExtra("collect_ids"));
        assertEquals("0", intent.getStringExtra("po"));
        assertEquals("鲸鱼", intent.getStringExtra("name"));
    }
}

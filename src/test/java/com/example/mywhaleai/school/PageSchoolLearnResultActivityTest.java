/*
 * Checks the works page of lesson c1. After u1 hands in module 4 through CourseApi, the page lists
 * two works from the server, another user's first and u1's own second. The own row is marked red
 * and dimmed, and the other row's teacher audio plays and stops when the activity stops. Binding a
 * row again adds no lifecycle observer. setUpDevice(false) supplies the signed-in u1 and 200 ms
 * audio.
 */
package com.example.mywhaleai.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.school.activity.PageSchoolLearnResultActivity;
import com.example.mywhaleai.school.adapter.WorksShowListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.common.school.CourseApi;

@RunWith(RobolectricTestRunner.class)
public class PageSchoolLearnResultActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static int image(View row, int id) {
        // Compares icons by the resource id that the Robolectric shadow of the drawable was
        // created from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheLessonsWorksOwnInRedAndStopsTheTeachersAudioWhenStopped() {
        CourseModuleOneActivityTest.setUpDevice(false);
        // u1 has handed in module 4 of lesson c1, as CourseActivity does
        new CourseApi(RuntimeEnvironment.getApplication()).submitAnswer("u1", "c1", "4", "3", "2", "2", "upload/1_5.mp3", null);
        // The page is opened only after the server has recorded the submission, so the listing
        // already holds u1's work.
        ServerRule.await(() -> server.server.answers().size() == 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageSchoolLearnResultActivity.class)
                .putExtra("courseId", "c1").putExtra("isShowTransition", true);
        ActivityController<PageSchoolLearnResultActivity> controller = Robolectric.buildActivity(PageSchoolLearnResultActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_works);
        // The works load asynchronously; row 0 is another user's work and row 1 is u1's own.
        ServerRule.await(() -> list.getAdapter().getItemCount() == 2);
        // The idle lets the RecyclerView lay out the rows so their view holders exist.
        CourseModuleOneActivityTest.idle(100);

        View other = list.findViewHolderForAdapterPosition(0).itemView;
        View own = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Hello 小鲸", ((TextView) own.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("海星", ((TextView) other.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(R.drawable.btn_parmission_red, image(own, R.id.iv_reward));
        assertEquals(View.VISIBLE, own.findViewById(R.id.view_parmiisson_red).getVisibility());
        assertEquals(R.drawable.btn_parmission_orange, image(other, R.id.iv_reward));
        assertEquals(View.VISIBLE, other.findViewById(R.id.view_parmiisson_orange).getVisibility());
        // u1's own row has its li_partmss view dimmed.
        assertTrue(own.findViewById(R.id.li_partmss).getAlpha() < 1f);

        // the teacher's audio plays, and stops when the page stops
        other.findViewById(R.id.audio_player_view).performClick();
        CourseModuleOneActivityTest.idle(100);
        assertEquals(R.drawable.iv_stop, image(other, R.id.audio_player_view));
        // The stop event reaches the row through the activity lifecycle and sets the icon back to
        // play.
        controller.pause().stop();
        assertEquals(R.drawable.iv_play, image(other, R.id.audio_player_view));

        // a row bound again adds no lifecycle observer, and without teacher audio it plays nothing
        LifecycleRegistry lifecycle = (LifecycleRegistry) controller.get().getLifecycle();
        int observers = lifecycle.getObserverCount();
        ((WorksShowListAdapter) list.getAdapter()).onBindViewHolder((BaseViewHolder) list.findViewHolderForAdapterPosition(0), 1);
        assertEquals(observers, lifecycle.getObserverCount());
        assertFalse(other.findViewById(R.id.audio_player_view).isEnabled());
    }
}

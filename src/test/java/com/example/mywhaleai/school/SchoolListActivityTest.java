/*
 * Walks the school lesson list for signed-in user u1. SchoolListActivity loads the newest week
 * from the local server and then each earlier week down to week 1, and shows each lesson's name,
 * week, level and stars. Tapping a lesson opens FlowSchollActivity only when the lesson is open,
 * and that page starts module 1. The second test covers failed loads (one toast each, with the
 * same week asked for again when the list's end is tapped), a week with no lessons, and star icons
 * reset when a row is bound again.
 */
package com.example.mywhaleai.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.school.activity.CourseModuleOneActivity;
import com.example.mywhaleai.school.activity.FlowSchollActivity;
import com.example.mywhaleai.school.activity.SchoolListActivity;
import com.example.mywhaleai.school.bean.SchoolListBean;
import com.example.mywhaleai.school.bean.SchoolListData;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.stream.Collectors;

import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class SchoolListActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheWeeksDownToWeekOneAndOpensAnOpenLesson() {
        // signed in, as the home page's school entry opens it
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SchoolListActivity.class);
        SchoolListActivity list = Robolectric.buildActivity(SchoolListActivity.class, open).setup().get();

        // the newest week first, then each week below, loaded as the list's end shows, until week 1
        ServerRule.await(() -> list.getPage() == 1 && list.getAdapter().getData().size() == 3);
        // The idle lets the rows lay out so their view holders exist.
        CourseModuleOneActivityTest.idle(100);
        RecyclerView rows = list.findViewById(R.id.school_list);
        String[] names = {"数字", "颜色", "Hello 小鲸"};
        for (int i = 0; i < 3; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], text(row, R.id.flow_tag_name));
            // Row i shows week 3 - i and level i + 1.
            assertEquals("第" + (3 - i) + "周", text(row, R.id.tv_week));
            assertEquals("" + (i + 1), text(row, R.id.school_level));
            // view_class is hidden only on the week-1 row, the one that opens below.
            assertEquals(i == 2 ? View.GONE : View.VISIBLE, row.findViewById(R.id.view_class).getVisibility());
        }
        View one = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("2024-03-04", text(one, R.id.tv_start_time));
        assertEquals(R.mipmap.icon_star_red, shadowOf(((ImageView) one.findViewById(R.id.flow_tag_star1)).getDrawable()).getCreatedFromResId());

        // a lesson not yet open stays shut; an open one opens the lesson page
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the week-2 row starts nothing.
        assertNull(shadowOf(list).getNextStartedActivity());
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent lesson = shadowOf(list).getNextStartedActivity();
        assertEquals(FlowSchollActivity.class.getName(), lesson.getComponent().getClassName());

        // the lesson page shows the lesson and starts module 1
        FlowSchollActivity flow = Robolectric.buildActivity(FlowSchollActivity.class, lesson).setup().get();
        assertEquals("Hello 小鲸", ((TextView) flow.findViewById(R.id.tv_flow_name)).getText().toString());
        ((ViewGroup) flow.findViewById(R.id.tv_flow_name).getParent()).getChildAt(1).performClick();
        Intent module = shadowOf(flow).getNextStartedActivity();
        assertEquals(CourseModuleOneActivity.class.getName(), module.getComponent().getClassName());
        assertEquals("1", module.getStringExtra("module"));
        assertEquals("c1", module.getStringExtra("courseId"));
    }

    @Test
    public void aFailedLoadAsksForTheSameWeekAgainAnEmptyWeekKeepsTheRowsAndARowShowsOnlyItsStars() throws Exception {
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
        // With the server down, the first load fails and shows the first toast.
        server.server.stop();
        SchoolListActivity list = Robolectric.buildActivity(SchoolListActivity.class).setup().get();
        ServerRule.await(() -> ShadowToast.shownToastCount() == 1);
        // week 3 comes; the network is still down as week 2 is asked for
        list.onSuccess(new Gson().fromJson("{\"data\":{\"week\":3,\"data\":[{\"name\":\"数字\",\"is_show\":\"0\"}]}}", SchoolListBean.class));
        ServerRule.await(() -> ShadowToast.shownToastCount() == 2);
        CourseModuleOneActivityTest.idle(1000);
        // A failed load is not retried on its own: after a further second there are still two
        // toasts.
        assertEquals(2, ShadowToast.shownToastCount());
        // back online, a tap on the list's end loads week 2, then week 1
        server.server.start(18080);
        RecyclerView rows = list.findViewById(R.id.school_list);
        // Row 1 is the list's end, after the single week-3 row. Tapping it loads week 2, and week
        // 1 follows.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        ServerRule.await(() -> list.getPage() == 1);
        assertEquals(Arrays.asList("数字", "颜色", "Hello 小鲸"), list.getAdapter().getData().stream().map(SchoolListData::getName).collect(Collectors.toList()));
        // a week that carries no lesson list leaves the rows as they are
        list.onSuccess(new Gson().fromJson("{\"data\":{\"week\":1}}", SchoolListBean.class));
        assertEquals(3, list.getAdapter().getData().size());
        // a row of one star, bound where three red stars were, shows one
        list.getAdapter().addData(new Gson().fromJson("{\"is_show\":\"1\",\"star\":3}", SchoolListData.class));
        CourseModuleOneActivityTest.idle(100);
        BaseViewHolder holder = (BaseViewHolder) rows.findViewHolderForAdapterPosition(3);
        // Row 2's data, whose first star showed red in the first test, is bound into the holder
        // that showed the three-star row, so its second star has to return to gray.
        list.getAdapter().onBindViewHolder(holder, 2);
        assertEquals(R.mipmap.icon_star_gray, shadowOf(holder.<ImageView>getView(R.id.flow_tag_star2).getDrawable()).getCreatedFromResId());
    }
}

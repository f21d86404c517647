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

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.school.activity.CourseModuleOneActivity;
import com.example.mywhaleai.school.activity.FlowSchollActivity;
import com.example.mywhaleai.school.activity.SchoolListActivity;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        CourseModuleOneActivityTest.idle(100);
        RecyclerView rows = list.findViewById(R.id.school_list);
        String[] names = {"数字", "颜色", "Hello 小鲸"};
        for (int i = 0; i < 3; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], text(row, R.id.flow_tag_name));
            assertEquals("第" + (3 - i) + "周", text(row, R.id.tv_week));
            assertEquals("" + (i + 1), text(row, R.id.school_level));
            assertEquals(i == 2 ? View.GONE : View.VISIBLE, row.findViewById(R.id.view_class).getVisibility());
        }
        View one = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("2024-03-04", text(one, R.id.tv_start_time));
        assertEquals(R.mipmap.icon_star_red, shadowOf(((ImageView) one.findViewById(R.id.flow_tag_star1)).getDrawable()).getCreatedFromResId());

        // a lesson not yet open stays shut; an open one opens the lesson page
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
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
}

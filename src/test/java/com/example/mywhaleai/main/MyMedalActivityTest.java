package com.example.mywhaleai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.main.adapter.MedalAdapter;
import com.example.mywhaleai.main.bean.MedalResultBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.base.api.ResponseCallback;
import app.core.common.presenter.MedalPresenter;
import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class MyMedalActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private MyMedalActivity activity;
    private MedalAdapter adapter;

    @Before
    public void setUp() {
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
        activity = Robolectric.buildActivity(MyMedalActivity.class).setup().get();
        adapter = (MedalAdapter) ((RecyclerView) activity.findViewById(R.id.rlv_medal)).getAdapter();
    }

    private void tap(int position) {
        RecyclerView list = activity.findViewById(R.id.rlv_medal);
        list.scrollToPosition(position);
        ServerRule.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String serverStatus(String medalId) {
        String[] status = new String[1];
        new MedalPresenter(activity).loadMedals(1, "12", new ResponseCallback<MedalResultBean>() {
            @Override
            public void onSuccess(MedalResultBean bean) {
                for (MedalResultBean.MedalBean medal : bean.getData()) {
                    if (medal.getId().equals(medalId)) status[0] = medal.getStatus();
                }
            }

            @Override
            public void onFailure(String message) {
                status[0] = message;
            }
        });
        ServerRule.await(() -> status[0] != null);
        return status[0];
    }

    @Test
    public void listsSelectsViewsAndShares() {
        // 14 medals: a full page of 12, then a short page of 2 ends paging
        ServerRule.await(() -> adapter.getData().size() == 12);
        assertEquals(LoadMoreStatus.Complete, adapter.getLoadMoreModule().getLoadMoreStatus());
        ServerRule.await(() -> activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // scrolling to the footer asks for the next page
        ((RecyclerView) activity.findViewById(R.id.rlv_medal)).scrollToPosition(adapter.getItemCount() - 1);
        ServerRule.await(() -> adapter.getData().size() == 14);
        assertEquals(14, adapter.getData().size());
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());

        // m1 is the first shown medal and was unseen: selected, marked seen
        MedalResultBean.MedalBean first = adapter.getData().get(0);
        assertTrue(first.isSeclected());
        assertEquals("1", first.getStatus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_view_medal).getVisibility());
        assertEquals("1", serverStatus("m1"));

        // a medal not yet won (m6) is not selected; a won one (m2) is
        tap(5);
        assertFalse(adapter.getData().get(5).isSeclected());
        assertTrue(first.isSeclected());
        tap(1);
        assertTrue(adapter.getData().get(1).isSeclected());
        assertFalse(first.isSeclected());

        activity.onViewMedal(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_share_btn).getVisibility());
        // the picture loads, then the 800 ms animation runs
        ServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.findViewById(R.id.iv_share_btn).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share_close).getVisibility());

        // no WeChat here: the user is told
        activity.findViewById(R.id.iv_share_btn).performClick();
        String missing = activity.getString(R.string.sign_wechat_missing);
        ServerRule.await(() -> missing.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(missing, ShadowToast.getTextOfLatestToast());

        activity.onCloseShare(null);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_share).getVisibility());
    }
}

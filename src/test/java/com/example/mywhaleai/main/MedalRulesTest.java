/*
 * Feeds hand-built medal pages straight into MyMedalActivity's onSuccess and checks the adapter's
 * paging, selection and view rules. page builds a MedalResultBean from JSON with ids x{from}
 * upward, status 0, and is_show 1 only for the listed won indexes. A page of 12 keeps loading more
 * open, and the page of 5 that follows ends it. The first won medal is selected and its status set
 * to 1, taps select only won medals, and with none won the view button stays hidden and viewing
 * does nothing.
 */
package com.example.mywhaleai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.example.mywhaleai.R;
import com.example.mywhaleai.main.adapter.MedalAdapter;
import com.example.mywhaleai.main.bean.MedalResultBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.client.main.util.JsonUtil;

/** Pages handed to the screen directly; no server, so its own request fails. */
@RunWith(RobolectricTestRunner.class)
public class MedalRulesTest {
    private MyMedalActivity activity;
    private MedalAdapter adapter;

    @Before
    public void setUp() {
        // create() only, so the activity is neither started nor resumed.
        activity = Robolectric.buildActivity(MyMedalActivity.class).create().get();
        adapter = (MedalAdapter) ((RecyclerView) activity.findViewById(R.id.rlv_medal)).getAdapter();
    }

    /** medals x{from}.. , unseen; those in won have is_show "1" */
    private static MedalResultBean page(int from, int count, int... won) {
        StringBuilder json = new StringBuilder("{\"error_code\":0,\"data\":[");
        for (int i = from; i < from + count; i++) {
            boolean shown = false;
            // Marks i as won when it is in won; e.g. page(0, 4, 0, 2) gives is_show 1 to x0 and x2
            // only.
            for (int w : won) shown |= w == i;
            // A comma goes before every entry except the first, so the array stays valid JSON.
            json.append(i == from ? "" : ",").append("{\"id\":\"x").append(i)
                    .append("\",\"is_show\":\"").append(shown ? 1 : 0).append("\",\"status\":\"0\"}");
        }
        return JsonUtil.fromJson(json + "]}", MedalResultBean.class);
    }

    @Test
    public void fullPageKeepsPagingShortPageEndsIt() {
        activity.onSuccess(page(0, 12, 3, 7));
        List<MedalResultBean.MedalBean> data = adapter.getData();
        assertNotEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());
        // the first won medal is selected and marked seen; the other stays unseen
        assertTrue(data.get(3).isSeclected());
        assertEquals("1", data.get(3).getStatus());
        assertEquals("0", data.get(7).getStatus());
        activity.onSuccess(page(12, 5));
        // 12 + 5 = 17: the second page is appended rather than replacing the first.
        assertEquals(17, adapter.getData().size());
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());
    }

    @Test
    public void tapSelectsOnlyWonMedals() {
        activity.onSuccess(page(0, 4, 0, 2));
        List<MedalResultBean.MedalBean> data = adapter.getData();
        View item = new View(activity);
        // x1 is not won, so tapping it leaves x0 selected.
        activity.onItemClick(adapter, item, 1);
        assertTrue(data.get(0).isSeclected());
        assertFalse(data.get(1).isSeclected());
        // Tapping won x2 moves the selection off x0 and marks x2 seen with status 1.
        activity.onItemClick(adapter, item, 2);
        assertTrue(data.get(2).isSeclected());
        assertFalse(data.get(0).isSeclected());
        assertEquals("1", data.get(2).getStatus());
    }

    @Test
    public void noWonMedalSelectsNothingAndViewDoesNothing() {
        activity.onSuccess(page(0, 3));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_view_medal).getVisibility());
        // With no won medal the view button is gone, and calling its handler leaves the share
        // panel hidden.
        activity.onViewMedal(null);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_share).getVisibility());
    }
}

/*
 * Robolectric tests of the medal screen, run against the local server that ServerRule provides.
 * They cover paging through the adapter's load-more module, the first unseen won medal being
 * picked and reported to the server, a tap moving the selection, the share layer and its
 * animation, and a failed page being loaded again. Each test saves a user with id u1 into
 * UserStore before it builds the activity. serverStatus asks the server on its own through
 * MedalPresenter, so the test checks what the screen stored there and not only what it shows.
 */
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
    /**
     * The rule's server answers the activity's requests. The second test stops it and starts it
     * again on port 18080 so that one page request fails.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** m1's status as the server now gives it */
    private static String serverStatus(MyMedalActivity activity) {
        // A one-slot array lets the anonymous callback hand its result to the waiting lambda and
        // to the return, which an ordinary local variable could not do because captured locals
        // must be effectively final.
        String[] status = new String[1];
        new MedalPresenter(activity).loadMedals(1, "12", new ResponseCallback<MedalResultBean>() {
            @Override
            public void onSuccess(MedalResultBean bean) {
                status[0] = bean.getData().get(0).getStatus();
            }

            @Override
            public void onFailure(String message) {
                // The failure message is stored as well, so the wait below also ends when the
                // request fails; the caller's comparison with "1" then fails visibly instead of
                // hanging.
                status[0] = message;
            }
        });
        // Either callback sets the slot, so this waits for whichever answer arrives first.
        ServerRule.await(() -> status[0] != null);
        return status[0];
    }

    @Test
    public void listsSelectsViewsAndShares() {
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
        // setup() runs the activity through create, start and resume, which starts the first page
        // request.
        MyMedalActivity activity = Robolectric.buildActivity(MyMedalActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rlv_medal);
        MedalAdapter adapter = (MedalAdapter) list.getAdapter();

        // 14 medals: a full page of 12, then (scrolled to the footer) a short page of 2 ends paging
        ServerRule.await(() -> adapter.getData().size() == 12);
        // Complete after the first page means the module may still ask for more.
        assertEquals(LoadMoreStatus.Complete, adapter.getLoadMoreModule().getLoadMoreStatus());
        // Bringing the last position, the load-more footer, into view is what triggers the request
        // for page 2.
        list.scrollToPosition(adapter.getItemCount() - 1);
        ServerRule.await(() -> adapter.getData().size() == 14);
        // End follows the short page of 2, and the loading layer must be gone by then.
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());

        // m1, the first won medal, was unseen: selected and marked seen on the server
        MedalResultBean.MedalBean first = adapter.getData().get(0);
        assertTrue(first.isSeclected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_view_medal).getVisibility());
        // The server must now hold "1" for m1, written by the screen when it selected the unseen
        // medal.
        assertEquals("1", serverStatus(activity));

        list.scrollToPosition(0);
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the test scrolls back and waits before it clicks.
        ServerRule.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(adapter.getData().get(1).isSeclected());
        // Selection is exclusive: the tap on position 1 clears m1.
        assertFalse(first.isSeclected());

        // The handler is called directly, with a null view, instead of through a click.
        activity.onViewMedal(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_share_btn).getVisibility());
        // the picture loads, then the 800 ms animation runs
        ServerRule.await(() -> {
            // Each poll advances the main looper by 100 ms. Without that the 800 ms animation
            // would never move and the button would never show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.findViewById(R.id.iv_share_btn).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share_close).getVisibility());

        // no WeChat here: the user is told
        activity.findViewById(R.id.iv_share_btn).performClick();
        // The Robolectric device has no WeChat installed, so sharing ends in this toast.
        String missing = activity.getString(R.string.sign_wechat_missing);
        ServerRule.await(() -> missing.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTappedMedalStaysSelectedAndAFailedPageIsAskedForAgain() throws Exception {
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
        MyMedalActivity activity = Robolectric.buildActivity(MyMedalActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rlv_medal);
        MedalAdapter adapter = (MedalAdapter) list.getAdapter();
        ServerRule.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // The medal at position 1 is tapped while only page 1 is loaded, before paging goes on.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // page 2 fails while the server is away; a tap on the footer asks for it again
        server.server.stop();
        list.scrollToPosition(adapter.getItemCount() - 1);
        ServerRule.await(() -> adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.Fail);
        assertEquals(LoadMoreStatus.Fail, adapter.getLoadMoreModule().getLoadMoreStatus());
        // The server is restarted on port 18080 so that the client's requests reach it again.
        server.server.start(18080);
        // The last adapter position is the footer, and in Fail state a click on it asks for the
        // page again.
        list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.performClick();
        ServerRule.await(() -> adapter.getData().size() == 14);
        assertEquals(14, adapter.getData().size());

        // the tapped medal is still the one selected
        assertTrue(adapter.getData().get(1).isSeclected());
        // Loading the page again must not move the selection back to the first unseen medal.
        assertFalse(adapter.getData().get(0).isSeclected());
    }
}

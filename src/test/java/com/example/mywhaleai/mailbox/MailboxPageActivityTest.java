/*
 * Opens the mailbox against the ServerRule server as user u1 and follows the letters through
 * reading, showing goods and deleting. open() returns only once the letter list has loaded, and
 * each call builds a fresh activity, so its data shows what the server kept. tap waits for the
 * row's view holder before clicking, because rows are bound only after the list loads and lays
 * out.
 */
package com.example.mywhaleai.mailbox;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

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

import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class MailboxPageActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private MailboxPageActivity open() {
        MailboxPageActivity activity = Robolectric.buildActivity(MailboxPageActivity.class).setup().get();
        ServerRule.await(() -> activity.letterAdapter.getData().size() > 0);
        return activity;
    }

    private static void tap(MailboxPageActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_letters);
        ServerRule.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void opensReadsShowsGoodsAndDeletes() {
        // Saved before opening, so the first load runs as u1.
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
        MailboxPageActivity activity = open();
        assertEquals(2, activity.letterAdapter.getData().size());

        // l1: unread plain letter, marked read on the server
        tap(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_letter).getVisibility());
        assertEquals("欢迎来到小鲸学校", ((TextView) activity.findViewById(R.id.tv_letter_title)).getText().toString());
        // The read flag changes in the list only after the server call, and the fresh open
        // confirms that the server stored it.
        ServerRule.await(() -> activity.letterAdapter.getItem(0).getIs_read() == 1);
        assertEquals(1, open().letterAdapter.getItem(0).getIs_read());

        // l2: a shop letter shows its goods
        activity.onCloseLetter(null);
        tap(activity, 1);
        // The shop letter's goods load separately, so their count is awaited before it is read.
        ServerRule.await(() -> activity.goodsAdapter.getData().size() == 2);
        assertEquals("鲸鱼贴纸", activity.goodsAdapter.getItem(0).getName());

        // Deleting the shown letter l2 leaves only l1, both here and after reopening, and hides
        // the letter panel.
        activity.findViewById(R.id.btn_delete_letter).performClick();
        ServerRule.await(() -> activity.letterAdapter.getData().size() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_letter).getVisibility());
        assertEquals("l1", open().letterAdapter.getItem(0).getId());
    }
}

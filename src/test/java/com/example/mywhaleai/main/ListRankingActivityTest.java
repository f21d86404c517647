/*
 * Opens the ranking screen against the ServerRule server, waits until the ListView has laid out
 * the three rows the server returns, and checks the top row's name, rank and gold.
 */
package com.example.mywhaleai.main;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListRankingActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void listsTheServersRanking() {
        ListRankingActivity activity = Robolectric.buildActivity(ListRankingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_ranking);
        // Rows exist only after the data arrives and the list lays them out, so the child count is
        // awaited rather than read at once.
        ServerRule.await(() -> list.getChildCount() == 3);
        // most gold first
        TextView name = list.getChildAt(0).findViewById(R.id.tv_user_name);
        TextView rank = list.getChildAt(0).findViewById(R.id.tv_rank);
        TextView gold = list.getChildAt(0).findViewById(R.id.tv_total_gold);
        assertEquals("海星", name.getText().toString());
        assertEquals("1", rank.getText().toString());
        assertEquals("200", gold.getText().toString());
    }
}

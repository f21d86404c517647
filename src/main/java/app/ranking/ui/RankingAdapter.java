/*
 * Binds ranking entries to list rows: getCount reports the size of the caller's list, held by
 * reference, and getView builds a row for each position from the entry at that index, filling
 * rank, avatar, name and gold.
 */
package app.ranking.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.common.util.ImageLoader;

import com.example.mywhaleai.R;
import com.example.mywhaleai.main.bean.ListRankingBean;

import java.util.LinkedList;

public class RankingAdapter extends BaseAdapter {
    public LinkedList<ListRankingBean.DataBean> items;
    public Context context;

    public RankingAdapter(LinkedList<ListRankingBean.DataBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so getView reads entries straight from items rather
        // than through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh row; false leaves attaching it to
        // the list.
        View view= LayoutInflater.from(context).inflate(R.layout.lvi_ranking,parent,false);

        TextView tv_rank = view.findViewById(R.id.tv_rank );
        ImageView image_user_head = view.findViewById(R.id.image_user_head );
        TextView tv_user_name = view.findViewById(R.id.tv_user_name );
        TextView tv_total_gold = view.findViewById(R.id.tv_total_gold );
        // Each field is set only when its value is non-empty, so a blank value leaves the layout's
        // default text or image in place.
        if (items!=null&&items.size()!=0){
            if(!TextUtils.isEmpty(items.get(position).getRownum())){
                tv_rank.setText(items.get(position).getRownum());
            }
            if(!TextUtils.isEmpty(items.get(position).getHead_portrait())){
                ImageLoader.load(context,items.get(position).getHead_portrait(),image_user_head);
            }
            if(!TextUtils.isEmpty(items.get(position).getUser_name())){
                tv_user_name.setText(items.get(position).getUser_name());
            }
            if(!TextUtils.isEmpty(items.get(position).getGold())){
                tv_total_gold.setText(items.get(position).getGold());
            }
        }
        return view;
    }
}

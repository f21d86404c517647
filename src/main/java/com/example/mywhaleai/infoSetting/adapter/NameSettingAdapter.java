/*
 * Binds each InfoNameBean to a row of four name TextViews and turns a tap on any of them into a
 * callback carrying the tapped text. convert fills the four views and records the holder's adapter
 * position in the shared position field, which the single clickListener reads when a tap arrives.
 * The listener is attached again on every bind, so recycled rows keep reporting taps. The host
 * registers a NameSelectListener through setOnNameSelectedListener; until it does, taps are
 * ignored.
 */
package com.example.mywhaleai.infoSetting.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.mywhaleai.R;
import com.example.mywhaleai.infoSetting.bean.InfoNameBean;

import java.util.List;

public class NameSettingAdapter extends BaseQuickAdapter<InfoNameBean, BaseViewHolder> {
    /**
     * Holds the adapter position of the row bound most recently by convert; the click listener
     * passes this value, not a position looked up from the tapped view.
     */
    public int position = 0;
    public NameSettingAdapter(@Nullable List<InfoNameBean> data) {
        super(R.layout.item_name_setting, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, InfoNameBean nameBean) {
        TextView nameText1 = baseViewHolder.getView(R.id.tv_name_one);
        TextView nameText2 = baseViewHolder.getView(R.id.tv_name_two);
        TextView nameText3 = baseViewHolder.getView(R.id.tv_name_three);
        TextView nameText4 = baseViewHolder.getView(R.id.tv_name_four);
        position = baseViewHolder.getAdapterPosition();
        // A null bean leaves the text the recycled views last showed, but the listeners below are
        // still attached.
        if (nameBean != null) {
            nameText1.setText(nameBean.getNameOne());
            nameText2.setText(nameBean.getNameTwo());
            nameText3.setText(nameBean.getNameThree());
            nameText4.setText(nameBean.getNameFour());
        }
        nameText1.setOnClickListener(clickListener);
        nameText2.setOnClickListener(clickListener);
        nameText3.setOnClickListener(clickListener);
        nameText4.setOnClickListener(clickListener);

    }

    public View.OnClickListener clickListener = view -> {
        TextView textView = (TextView) view;
        String name = textView.getText().toString();
        // With no listener registered the tap does nothing. Empty text, for example from a null
        // bean or an empty name, is reported as the fixed fallback name instead.
        if (this.listener != null) {
            if (!TextUtils.isEmpty(name)) {
                this.listener.onNameSelected(name, textView, position);
            } else {
                this.listener.onNameSelected("大雄", textView, position);
            }
        }

    };


    public NameSelectListener listener;

    public void setOnNameSelectedListener(NameSelectListener listener) {
        this.listener = listener;
    }

    public interface NameSelectListener {
        void onNameSelected(String name, View view, int position);
    }

}

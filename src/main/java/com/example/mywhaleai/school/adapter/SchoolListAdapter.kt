/*
 * Binds each course row: the name, a level number and background that repeat every five rows, a
 * week header on rows whose week is non-zero, two overlay views switched by is_show, and star
 * images from star. It reads only the bound item and the holder's layout position.
 */
package com.example.mywhaleai.school.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.mywhaleai.R
import com.example.mywhaleai.school.bean.SchoolListData

class SchoolListAdapter : BaseQuickAdapter<SchoolListData, BaseViewHolder>(
    R.layout.adapter_school_list_layout
), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SchoolListData) {
        holder.setText(R.id.flow_tag_name, item.name)
        // level number cycles 1..5 with the item position
        var position = (holder.layoutPosition + 1) / 5
        // Computes (layoutPosition + 1) mod 5 with 0 turned into 5. For example, layoutPosition 4
        // gives 5/5 = 1 and 5 - 5 = 0, so 5; layoutPosition 7 gives 8/5 = 1 and 8 - 5 = 3.
        var index = holder.layoutPosition + 1 - position * 5
        if (index == 0) {
            index = 5
        }
        // Level and background come from position, not from item data, so inserting a row shifts
        // the levels of the rows after it.
        holder.setText(R.id.school_level, "" + index)
        // Level n uses the level n+1 background; for example, index 1 gets
        // sliding_background_level2. index is 1 to 5 here, so one branch always runs.
        when (index) {
            1 -> holder.setBackgroundResource(R.id.school_level_bg, R.drawable.sliding_background_level2)
            2 -> holder.setBackgroundResource(R.id.school_level_bg, R.drawable.sliding_background_level3)
            3 -> holder.setBackgroundResource(R.id.school_level_bg, R.drawable.sliding_background_level4)
            4 -> holder.setBackgroundResource(R.id.school_level_bg, R.drawable.sliding_background_level5)
            5 -> holder.setBackgroundResource(R.id.school_level_bg, R.drawable.sliding_background_level6)
        }
        // Rows with week 0 hide the time block. Otherwise tv_week gets the week number between two
        // fixed characters and tv_start_time gets the start time.
        if (item.week != 0) {
            holder.setText(R.id.tv_week, "\u7b2c" + item.week + "\u5468")
            holder.setText(R.id.tv_start_time, item.start_time)
            holder.getView<View>(R.id.cl_time).visibility = View.VISIBLE
        } else {
            holder.getView<View>(R.id.cl_time).visibility = View.GONE
        }
        try {
            // A non-numeric is_show makes toInt throw, and the catch leaves both views as the
            // row's previous bind set them.
            if (item.is_show.toInt()==1) {
                holder.getView<View>(R.id.view_class).visibility = View.GONE
                holder.getView<View>(R.id.view_left).visibility = View.GONE
            }else{
                holder.getView<View>(R.id.view_class).visibility = View.VISIBLE
                holder.getView<View>(R.id.view_left).visibility = View.VISIBLE
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Stars 0 to 3 set all three images, red up to the star count and gray after it. Other
        // values set none.
        when (item.star) {
            0 -> {
                holder.getView<ImageView>(R.id.flow_tag_star1).setImageResource(R.mipmap.icon_star_gray)
                holder.getView<ImageView>(R.id.flow_tag_star2).setImageResource(R.mipmap.icon_star_gray)
                holder.getView<ImageView>(R.id.flow_tag_star3).setImageResource(R.mipmap.icon_star_gray)
            }
            1 -> {
                holder.getView<ImageView>(R.id.flow_tag_star1).setImageResource(R.mipmap.icon_star_red)
                holder.getView<ImageView>(R.id.flow_tag_star2).setImageResource(R.mipmap.icon_star_gray)
                holder.getView<ImageView>(R.id.flow_tag_star3).setImageResource(R.mipmap.icon_star_gray)
            }
            2 -> {
                holder.getView<ImageView>(R.id.flow_tag_star1).setImageResource(R.mipmap.icon_star_red)
                holder.getView<ImageView>(R.id.flow_tag_star2).setImageResource(R.mipmap.icon_star_red)
                holder.getView<ImageView>(R.id.flow_tag_star3).setImageResource(R.mipmap.icon_star_gray)
            }
            3 -> {
                holder.getView<ImageView>(R.id.flow_tag_star1).setImageResource(R.mipmap.icon_star_red)
                holder.getView<ImageView>(R.id.flow_tag_star2).setImageResource(R.mipmap.icon_star_red)
                holder.getView<ImageView>(R.id.flow_tag_star3).setImageResource(R.mipmap.icon_star_red)
            }
        }
    }
}

/*
 * Binds each medal item to a row: is_show and status decide whether the not-obtained label or the
 * edit label shows, the image loads from img, and isSeclected marks the edit icon. The adapter
 * also mixes in the library's load-more support.
 */
package com.example.mywhaleai.main.adapter

import android.view.View
import android.widget.ImageView
import app.core.common.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.mywhaleai.R
import com.example.mywhaleai.main.bean.MedalResultBean

class MedalAdapter:BaseQuickAdapter<MedalResultBean.MedalBean,BaseViewHolder>(R.layout.adapter_medal_view),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, bean: MedalResultBean.MedalBean) {
        val tvEdit = holder.getView<View>(R.id.tv_edit)
        // tv_not_get is set only when is_show is "1"; other rows leave it as last set.
        if("1"==bean.is_show){
            if("0"==bean.status){
                holder.getView<View>(R.id.tv_not_get).visibility = View.VISIBLE
            }else{
                holder.getView<View>(R.id.tv_not_get).visibility = View.GONE
            }
            tvEdit.visibility = View.GONE
        }else{
            tvEdit.visibility = View.VISIBLE
        }

        ImageLoader.load(context, bean.img, holder.getView<ImageView>(R.id.iv))

        // Runs after the is_show check, so a selected row hides the not-obtained label even when
        // status is "0".
        if(bean.isSeclected){
            holder.getView<View>(R.id.tv_not_get).visibility = View.GONE
            holder.getView<View>(R.id.iv_edit).isSelected = true
        }else{
            holder.getView<View>(R.id.iv_edit).isSelected = false
        }

    }

}

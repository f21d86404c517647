package com.example.mywhaleai.school.adapter

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import app.core.common.school.helper.QuestionPlayer
import app.core.common.util.ImageLoader
import core.common.base.util.UserStore
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.mywhaleai.R
import com.example.mywhaleai.school.bean.WorksBean
import com.example.mywhaleai.school.view.AudioPlayerView

/**
 * The activity is kept so each row can watch its lifecycle and stop playback.
 */
class WorksShowListAdapter(var activity: FragmentActivity) :
    BaseQuickAdapter<WorksBean.ItemWorksShowBean, BaseViewHolder>(R.layout.adapter_works_show_layout) {
    override fun convert(holder: BaseViewHolder, bean: WorksBean.ItemWorksShowBean) {
        holder.setText(R.id.tv_name, bean.course_name)
        holder.setText(R.id.tv_time, bean.time)
        holder.setText(R.id.tv_user_name, bean.user_name)
        holder.setText(R.id.tv_class_time, bean.years)
        var iv = holder.getView<ImageView>(R.id.iv_cover)
        var startView = holder.getView<ImageView>(R.id.iv_play)
        Glide.with(context).load(bean.img)
            .into(iv)
        ImageLoader.loadRoundedImage(iv,0,bean.img,20)
        ImageLoader.loadWithPlaceholder(context, bean.head_portrait, holder.getView<ImageView>(R.id.iv_header), R.drawable.icon_default_head)

        var parmssLayout = holder.getView<View>(R.id.li_partmss)
        // Red styling is used only for the signed-in user's own work. An empty uid always gets the
        // orange style.
        if (!TextUtils.isEmpty(bean.uid)&&bean.uid == UserStore.instance.userId) {
            holder.getView<ImageView>(R.id.iv_reward).setImageResource(R.drawable.btn_parmission_red)
            holder.getView<ImageView>(R.id.view_parmiisson_red).visibility = View.VISIBLE
            holder.getView<ImageView>(R.id.view_parmiisson_orange).visibility = View.GONE

        } else {
            holder.getView<ImageView>(R.id.iv_reward).setImageResource(R.drawable.btn_parmission_orange)
            holder.getView<ImageView>(R.id.view_parmiisson_red).visibility = View.GONE
            holder.getView<ImageView>(R.id.view_parmiisson_orange).visibility = View.VISIBLE

        }
        val audioPlayerView = holder.getView<AudioPlayerView>(R.id.audio_player_view)
        // The player gets a source only when teacher audio exists. Without it the layout is dimmed
        // to half opacity, and the player stops and takes no taps, so a recycled row cannot play
        // the previous item's audio.
        if (bean.teacher_audio != null) {
            var uri = Uri.parse(bean.teacher_audio)
            audioPlayerView.setAudioSource(uri)
            audioPlayerView.isEnabled = true
            parmssLayout.setAlpha(1f)
        }else{
            audioPlayerView.stop()
            audioPlayerView.isEnabled = false
            parmssLayout.setAlpha(0.5f)
        }
        // The play or stop icon follows isPlaying when audio exists. Without audio it shows play.
        if (bean.audio != null) {
            if (bean.isPlaying) {
                startView.setImageResource(R.drawable.iv_stop)
            } else {
                startView.setImageResource(R.drawable.iv_play)
            }
        } else {
            startView.setImageResource(R.drawable.iv_play)
        }
        // One observer per row, passed to the activity lifecycle on the row's first bind and tied
        // to this row's player. A recycled row keeps the one it has.
        if (holder.itemView.getTag(R.id.audio_player_view) != null) return
        holder.itemView.setTag(R.id.audio_player_view, audioPlayerView)
        activity?.getLifecycle()?.addObserver(object : LifecycleEventObserver{
            override fun onStateChanged(
                source: LifecycleOwner,
                event: Lifecycle.Event
            ) {
                // Events are matched by name. On ON_STOP or ON_DESTROY both this row's player and
                // the shared QuestionPlayer are stopped.
                if(Lifecycle.Event.ON_STOP.name==event.name||Lifecycle.Event.ON_DESTROY.name==event.name){
                    audioPlayerView.stop()
                    QuestionPlayer.stop()
                }
            }

        })
    }


}

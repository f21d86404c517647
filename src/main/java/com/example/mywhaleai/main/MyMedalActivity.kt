/*
 * Shows the user's medals in a three-column grid, loaded page by page through MedalPresenter, with
 * this activity as the callback for both the first load and each load-more request. onSuccess
 * appends each page to medalDatas and hands the whole list to the adapter. selectedPosition and
 * selectedId are shared by onSuccess, onItemClick, onViewMedal and the share button, and track the
 * medal shown on the left. Viewing a medal opens a share panel whose picture flips and scales in,
 * and the share button asks for share info that ShareResultCallback passes to ShareUtil.
 */
package com.example.mywhaleai.main

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.api.ResponseCallback
import app.shared.common.module.analytics.Analytics
import app.core.common.presenter.MedalPresenter
import app.core.common.util.ImageLoader
import app.core.common.util.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.mywhaleai.R
import com.example.mywhaleai.base.BaseActivity
import com.example.mywhaleai.main.adapter.MedalAdapter
import com.example.mywhaleai.main.bean.MedalResultBean
import com.example.mywhaleai.main.bean.MedalResultBean.MedalBean

class MyMedalActivity : BaseActivity(), OnItemClickListener, ResponseCallback<MedalResultBean?>,
    OnLoadMoreListener {

    private lateinit var presenter: MedalPresenter
    private lateinit var medalAdapter: MedalAdapter
    /**
     * Id passed to loadShareInfo. It stays empty until onSuccess picks a medal or any medal is
     * tapped, including one whose is_show is not "1".
     */
    private var selectedId: String = ""

    /**
     * Creates the presenter on first use, so onCreate, the click handlers and the callbacks all
     * share one instance.
     */
    fun getPresenter(): MedalPresenter {
        if (!::presenter.isInitialized) {
            presenter = MedalPresenter(this)
        }
        return presenter
    }

    /**
     * Last page number requested: onLoadMore raises it before each request and onFailure lowers it
     * after a failed later page. With pageSize 12, a page of fewer than 12 medals (say 7) ends
     * paging in onSuccess.
     */
    var page = 1
    var pageSize = 12
    /**
     * Every medal received so far, in page order. Its indices match the adapter positions used by
     * onItemClick and selectedPosition.
     */
    private lateinit var medalDatas: MutableList<MedalBean>


    override fun getLayoutId(): Int {
        // layout resource of this screen
        return 2131492906

    }

    override fun onFailure(message: String) {
        showToast(message)
        // The failed page is asked for again when the footer is tapped.
        if (page > 1) page--
        medalAdapter.loadMoreModule.loadMoreFail()
        findViewById<RelativeLayout?>(R.id.rl_loading)?.visibility = View.GONE
    }

    override fun onSuccess(bean: MedalResultBean?) {
        try {
            // Marks the current load as finished before the result is checked; loadMoreEnd below
            // can still close paging for a short or empty page.
            medalAdapter.loadMoreModule.loadMoreComplete()
            if (bean != null) {
                if (bean.isSuccess()!!) {
                    val medalDatas = bean.data
                    // A null or empty page selects nothing and updates no list, and ends paging.
                    if (medalDatas != null && medalDatas.size > 0) {
                        this.medalDatas!!.addAll(medalDatas)
                        if (this.medalDatas!!.size > 0) {
                            // Until a medal is selected, picks the first medal with is_show "1" in
                            // the whole accumulated list; a selection stays across later pages.
                            for (i in this.medalDatas!!.indices) {
                                if (selectedPosition < 0 && this.medalDatas!![i] != null && "1" == this.medalDatas!![i]!!.is_show) {
                                    selectedPosition = i
                                    selectedId = this.medalDatas!![i]!!.id!!
                                    this.medalDatas!![i]!!.seclected = true
                                    ImageLoader.load(
                                        this,
                                        this.medalDatas!![i]!!.explain_img,
                                        findViewById<ImageView>(R.id.iv_medal_left)
                                    )
                                    // The default medal, if still unseen, is marked seen locally
                                    // and updateMedalStatus is called with a null callback.
                                    if ("0" == this.medalDatas!![i]!!.status) {
                                        this.medalDatas!![i]!!.status = "1"
                                        getPresenter().updateMedalStatus(this.medalDatas!![i]!!.id!!, null)
                                    }
                                    findViewById<ImageView>(R.id.iv_view_medal).visibility = View.VISIBLE
                                    break
                                }
                            }
                            // setList gets the full accumulated list, not just the new page, so
                            // earlier medals stay in the grid.
                            medalAdapter.setList(this.medalDatas!!)
                        }
                        if (bean.data.size < pageSize) {
                            medalAdapter.loadMoreModule.loadMoreEnd(true)
                        }
                    } else {
                        medalAdapter.loadMoreModule.loadMoreEnd(true)
                    }
                } else {
                    ToastUtil.show(bean.error_message)
                }
            }
            findViewById<RelativeLayout?>(R.id.rl_loading)?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<RelativeLayout?>(R.id.rl_loading)?.visibility = View.GONE
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        findViewById<RecyclerView?>(R.id.rlv_medal)?.layoutManager = GridLayoutManager(this, 3)
        medalAdapter = MedalAdapter()
        medalAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView?>(R.id.rlv_medal)?.adapter = medalAdapter
        medalAdapter.loadMoreModule.setOnLoadMoreListener(this)
        initialized = true
        findViewById<RelativeLayout?>(R.id.rl_loading)?.visibility = View.VISIBLE
        // medalDatas must exist before loadMedals is called, since onSuccess appends to it.
        medalDatas = ArrayList()
        getPresenter().loadMedals(page, pageSize.toString() + "", this)
        // string resource
        Analytics.track("mymedalhintstart", resources.getString(2131755135))
        val imageview_common_back = findViewById<ImageView>(R.id.imageView_common_back)
        imageview_common_back?.setOnClickListener{
            finish()
        }
        // Share info is requested for the current selectedId, and the result goes to a new
        // ShareResultCallback rather than to this activity.
        findViewById<ImageView>(R.id.iv_share_btn).setOnClickListener{
            getPresenter().loadShareInfo(
                selectedId, ShareResultCallback()
            )
        }
    }


    override fun finish() {
        super.finish()
        // enter and exit animation resources
        overridePendingTransition(2130771996, 2130771997)
    }

    /**
     * Index in medalDatas of the selected medal, or -1 before any selection. onSuccess only picks
     * a default while it is -1, and onViewMedal does nothing while it is -1.
     */
    private var selectedPosition = -1

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Positions past the list and null entries are ignored. A tap on a medal whose is_show is
        // not "1" still changes selectedId, but not selectedPosition, the seclected flags or the
        // left image.
        if (position < medalDatas!!.size && medalDatas!![position] != null) {
            val medal = medalDatas!![position]
            selectedId = medal!!.id!!
            if ("1" == medal.is_show) {
                selectedPosition = position
                for (i in medalDatas!!.indices) {
                    if (i == position) {
                        medalDatas!![i]!!.seclected = true
                    } else {
                        medalDatas!![i]!!.seclected = false
                    }
                }
                // As in onSuccess, an unseen medal is marked seen locally, so the update is sent
                // once.
                if ("0" == medal.status) {
                    medal.status = "1"
                    getPresenter().updateMedalStatus(medal.id!!, null)
                }
                // The whole grid is refreshed because the previously selected cell also loses its
                // seclected flag.
                adapter.notifyDataSetChanged()
                ImageLoader.load(this, medal.explain_img, findViewById<ImageView>(R.id.iv_medal_left))
            }
        }
    }


    /**
     * Called by the adapter's load-more module. The result comes back to onSuccess or onFailure,
     * like the first page.
     */
    override fun onLoadMore() {
        page++
        getPresenter().loadMedals(page, pageSize.toString() + "", this)
    }

    fun onViewMedal(view: View?) {
        if (selectedPosition >= 0) {
            // Skips the panel if the stored position no longer points at a non-null medal in the
            // list.
            if (selectedPosition >= medalDatas!!.size || medalDatas!![selectedPosition] == null) {
                return
            }
            findViewById<RelativeLayout?>(R.id.rl_share)?.visibility = View.VISIBLE
            // The share and close buttons stay hidden until the flip in animSet2 ends; the
            // listener below shows them again.
            findViewById<ImageView>(R.id.iv_share_btn).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_share_close).visibility = View.GONE
            val anim1: ObjectAnimator =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_share_medal_pic), "rotationY", 0f, 360f)
            val anim2: ObjectAnimator =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_share_medal_pic), "scaleX", 0f, 1f)
            val anim3: ObjectAnimator =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_share_medal_pic), "scaleY", 0f, 1f)
            val animSet2 = AnimatorSet()
            animSet2.playTogether(anim1, anim2, anim3)
            animSet2.duration = 800

            val anim4: ObjectAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.iv_share_medal_pic_background),
                "scaleX",
                0f,
                1f
            )
            val anim5: ObjectAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.iv_share_medal_pic_background),
                "scaleY",
                0f,
                1f
            )
            val animSet3 = AnimatorSet()
            animSet3.playTogether(anim4, anim5)
            animSet3.duration = 800
            // animSet2 turns the medal a full turn on Y while scaling it from 0 to 1, and animSet3
            // scales its background the same way. Both go to loadWithAnimation together with the
            // medal image instead of being started here.
            ImageLoader.loadWithAnimation(
                this,
                medalDatas!![selectedPosition]!!.img, animSet2, findViewById<ImageView?>(R.id.iv_share_medal_pic),
                animSet3
            )
            animSet2.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageView>(R.id.iv_share_btn).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_share_close).visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    fun onClose(view: View?) {
        finish()
    }

    /**
     * Only hides the panel and keeps selectedPosition, so onViewMedal can open it again for the
     * same medal.
     */
    fun onCloseShare(view: View?) {
        findViewById<RelativeLayout?>(R.id.rl_share)?.visibility = View.GONE
    }

}

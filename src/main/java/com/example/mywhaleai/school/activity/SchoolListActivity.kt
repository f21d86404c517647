/*
 * Shows a course list one week at a time, growing toward earlier weeks. onCreate asks the
 * presenter for week 0. Each onSuccess stores the returned week in page, tags the batch's first
 * item with that week and start time, and appends the batch. Load-more, and onRefresh when called,
 * then request week page - 1 until week 1 ends loading.
 */
package com.example.mywhaleai.school.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.shared.common.module.analytics.Analytics
import app.base.api.ResponseCallback
import app.shared.common.presenter.SchoolListPresenter
import app.core.common.util.DensityUtil
import app.core.common.util.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.mywhaleai.R
import com.example.mywhaleai.base.BaseActivity
import com.example.mywhaleai.school.adapter.SchoolListAdapter
import com.example.mywhaleai.school.bean.SchoolListBean
import com.example.mywhaleai.school.bean.SchoolListData
import com.example.mywhaleai.school.bean.SchoolListWeekBean
import core.common.base.util.UserStore

class SchoolListActivity : BaseActivity(), ResponseCallback<SchoolListBean>,
    SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, OnLoadMoreListener {
    /**
     * Set true only by onRefresh and never cleared here. While true, scrollToPosition moves the
     * list after each appended batch.
     */
    var isRefreshLoad = false

    /**
     * Built from this activity on first read, then reused.
     */
    var presenter: SchoolListPresenter? = null
        get() {
            if (field == null) {
                field = SchoolListPresenter(this)
            }
            return field
        }

    override fun getLayoutId(): Int = R.layout.activity_school_list

    /**
     * Week number from the last successful response; the next request asks for page - 1. Until a
     * response arrives it is 1, so load-more sends nothing.
     */
    var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSubPage = true
        var recyclerView: RecyclerView? = findViewById(R.id.school_list)
        var swipeRefreshLayout: SwipeRefreshLayout? = findViewById(R.id.swipe_refresh)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = SchoolListAdapter()
        recyclerView?.adapter = adapter
        swipeRefreshLayout?.isEnabled = false
        adapter?.setOnItemClickListener(this)
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        showLoading()
        // The first request passes week 0, and the week in its response then seeds page.
        presenter?.loadList(UserStore.instance.userId, 0, this)
        Analytics.track("schoolclasstype",resources.getString(R.string.schoolclasstype))
    }
    var adapter: SchoolListAdapter? = null
    // The layout view that the synthetic import used to give.
    private val swipe_refresh: SwipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
    override fun onSuccess(bean: SchoolListBean?) {
        if (swipe_refresh.isRefreshing) {
            swipe_refresh.setRefreshing(false)
        }
        // Load-more is completed before the body is checked, so a null bean still leaves the
        // footer idle.
        adapter?.loadMoreModule?.loadMoreComplete()
        if (bean != null) {
            if (bean.isSuccess) {
                var weekBean: SchoolListWeekBean? = bean.data;
                if (weekBean != null) {
                    var data = weekBean.data
                    // A response with data but no week throws here.
                    page = weekBean?.week!!
                    var start_time = weekBean.start_time

                    // Only the first item of a batch carries the week and start time, which the
                    // adapter shows as that week's header. getOrNull leaves an empty batch
                    // untouched.
                    data?.getOrNull(0)?.start_time = start_time
                    data?.getOrNull(0)?.week = page
                    if (data != null) {
                        // New weeks are appended after the rows already shown, then every row is
                        // rebound.
                        adapter?.data?.addAll(adapter?.data?.size!!, data)
                        adapter?.notifyDataSetChanged()
                        // The target is the batch's item count; for example, a batch of 6 rows
                        // gives position 6.
                        scrollToPosition(data.size)
                    } else if (adapter?.data.isNullOrEmpty()) {
                        // A week without items keeps the rows already shown.
                        adapter?.setNewInstance(data)
                    }
                    //week=1
                    if (page == 1) {
                        swipe_refresh?.setRefreshing(false)
                        swipe_refresh?.isEnabled = false
                        // Week 1 has no earlier week, so the footer switches to its no-more-data
                        // state and load-more stops.
                        adapter?.loadMoreModule?.loadMoreEnd()
                    }
                }

            } else {
                // A failed load waits for a tap on the list's end instead of loading again at once.
                adapter?.loadMoreModule?.loadMoreFail()
                ToastUtil.show("获取数据失败，请重试")
            }

        } else {
            showToast(getString(R.string.network_error))
        }
        // Reached by each branch above, so the loading view shown in onCreate is dismissed.
        hideLoading()
    }

    override fun onFailure(s: String?) {
        if (swipe_refresh.isRefreshing) {
            swipe_refresh.setRefreshing(false)
        }
        adapter?.loadMoreModule?.loadMoreFail()
        showToast(s)
        hideLoading()
    }

    override fun onRefresh() {
        isRefreshLoad = true
        if (page > 1) {
            // page moves only with a response, so a failed load asks for the same week again.
            presenter?.loadList(UserStore.instance.userId, page - 1, this)
        }
    }

    /**
     * After a pull-to-refresh load, keeps the list at [position] with a 20dp offset.
     */
    fun scrollToPosition(position: Int) {
        val recyclerView: RecyclerView? = findViewById(R.id.school_list)
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            if (isRefreshLoad) {
                layoutManager.scrollToPositionWithOffset(
                    position, DensityUtil.dp2px(
                        applicationContext, 20f
                    )
                )
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        try {
            // getOrNull returns null for an out-of-range position, which the type check skips. A
            // non-numeric is_show throws in toInt and is caught below, so the tap does nothing.
            val item: Any? = adapter.data.getOrNull(position)

            if (item is SchoolListData) {
                if(item.is_show.toInt()==1){
                    Analytics.track("schoollistitem"+item.id, item.name)
                    val intent = Intent(applicationContext, FlowSchollActivity::class.java)
                    intent.putExtra("id", item.id)
                    intent.putExtra("name", item.name)
                    startActivity(intent)
                }

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Analytics.reset()
    }

    /**
     * Same request as onRefresh but without setting isRefreshLoad, so the list scrolls only once a
     * refresh has happened.
     */
    override fun onLoadMore() {
        if (page > 1) {
            presenter?.loadList(UserStore.instance.userId, page - 1, this)
        }
    }
}

/*
 * Lists vehicle alarm records in a pull-to-refresh, load-more list backed by
 * VehicleAlarmPresenter. Each gesture sets a flag (isRefreshing or isLoadingMore) and moves index,
 * the page number, before asking the presenter for a 20-row page. showVehicleAlarmList and
 * dismissLoading then read those flags to close the matching indicator and clear it. The list is
 * handed to the adapter once and afterwards changed in place, followed by notifyDataSetChanged.
 * The empty view shows either a no-data message or a network error with a reload button, depending
 * on connectivity when it is set.
 */
package com.jaltelio.driver_client.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.Contract
import com.jaltelio.driver_client.base.view.BaseActivity
import com.jaltelio.driver_client.model.VehicleAlarmModel
import com.jaltelio.driver_client.presenter.VehicleAlarmPresenter
import com.jaltelio.driver_client.ui.adapter.VhicleAlarmAdapter
import com.jaltelio.driver_client.utils.CommonUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class VehicleAlarmActivity : BaseActivity() ,Contract.VehicleAlarmView{

    private val mPresenter by lazy { VehicleAlarmPresenter() }

    /**
     * These three views belong to the inflated empty view, not to the activity layout. They stay
     * null until initDefaultShowView runs.
     */
    private var btn_go: TextView? = null
    private var imageStatus: ImageView? = null
    private var tvStatus: TextView? = null

    private var adapter: VhicleAlarmAdapter? = null

    /**
     * These flags tell the result callbacks which indicator to close; both are false for the
     * initial load, so no indicator is touched when it returns.
     */
    private var isRefreshing = false
    private var isLoadingMore = false

    /**
     * Passed to the adapter during setup and afterwards only cleared or appended to, never
     * reassigned.
     */
    private var list: ArrayList<VehicleAlarmModel.DataBean.RecordsBean> = arrayListOf()
    /**
     * Sent as pageNumber, starting at 1.
     */
    private var index = 1 //1首页

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusColor()
        setContentView(R.layout.activity_vehicle_alarm)

        initDefaultShowView()
    }

    private fun initDefaultShowView() {
        // Attached before the first getVehicleAlarmList call below, so the presenter has a view to
        // deliver results to.
        mPresenter.attachView(this)
        findViewById<TextView>(R.id.tv_title).text="车辆报警记录"
        findViewById<ImageView>(R.id.tv_back).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.tv_back).setOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        adapter= VhicleAlarmAdapter(R.layout.item_vehicle_alarm,list)

        val emptyView=View.inflate(this,R.layout.empty_view_with_btn,null)
        btn_go=emptyView.findViewById(R.id.btn_go)
        tvStatus = emptyView.findViewById(R.id.tv_status)
        imageStatus = emptyView.findViewById(R.id.image_status)
        adapter?.setEmptyView(emptyView)
        adapter?.openLoadAnimation(3)

        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        //加载完成后允许滚动内容
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableScrollContentWhenLoaded(true)
        //刷新
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout:RefreshLayout) {
                isRefreshing = true
                index = 1
                val params = HashMap<String, String>()
                params["pageSize"] = "20"
                params["pageNumber"] = index.toString()
                mPresenter.getVehicleAlarmList(params)
            }
        })

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout:RefreshLayout) {
                isLoadingMore = true
                // The index advances before the request, e.g. from 2 it asks for page 3; a failed
                // response in showVehicleAlarmList steps it back to 2.
                index += 1
                val params = HashMap<String, String>()
                params["pageSize"] = "20"
                params["pageNumber"] = index.toString()
                mPresenter.getVehicleAlarmList(params)
            }
        })

        index = 1
        list.clear()
        val params = HashMap<String, String>()
        params["pageSize"] = "20"
        params["pageNumber"] = index.toString()
        mPresenter.getVehicleAlarmList(params)

        // Called right after the first request is issued, so the empty view reflects connectivity
        // at startup, before any result arrives.
        showEmptyOrNetErrorView()
    }

    override fun showVehicleAlarmList(vehicleAlarmModel: VehicleAlarmModel) {
        if (isLoadingMore) {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            isLoadingMore = false
            // The no-more-data state is set only on the load-more path; an empty page 1 after a
            // refresh leaves load-more enabled.
            if (vehicleAlarmModel.data.records.isEmpty()) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData() //将不会再次触发加载更多事件
            }
        }
        if (isRefreshing) {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            isRefreshing = false
        }
        // Records are appended only on success, and page 1 replaces the old rows. A failure shows
        // msg, keeps the rows already listed and steps a load-more page back.
        if (vehicleAlarmModel.isSuccess) {
            if (index == 1) list.clear()
            list.addAll(vehicleAlarmModel.data.records)
            adapter?.notifyDataSetChanged()
        } else {
            if (index > 1) index -= 1
            vehicleAlarmModel.msg.toast(this)
        }
    }

    private fun showEmptyOrNetErrorView() {
        // When offline, the reload button calls autoRefresh, which runs onRefresh and reloads from
        // page 1.
        if (CommonUtils.isConnected(this)) {
            imageStatus?.setImageResource(R.mipmap.no_data)
            tvStatus?.text = "很抱歉，暂时没有数据"
            btn_go?.visibility= View.GONE
        } else {
            imageStatus?.setImageResource(R.mipmap.network_error)
            tvStatus?.text = "连接异常~"
            btn_go?.visibility= View.VISIBLE
            btn_go?.text = "重新加载"
            btn_go?.setOnClickListener {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }

    override fun dismissLoading() {
        // Closes whichever indicator a gesture opened and clears its flag. For load-more, index
        // also drops by one, e.g. from 3 to 2, and the empty view is then reset against current
        // connectivity.
        if (isRefreshing) {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            isRefreshing = false
        }
        if (isLoadingMore) {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            isLoadingMore = false
            index -= 1
        }
        showEmptyOrNetErrorView()
    }

    override fun showLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in setup, so the presenter is released together with the activity.
        mPresenter.detachView()
    }
}

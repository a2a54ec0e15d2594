/*
 * Shows one vehicle's live status in a bottom dialog and lets the user pick a time range for a
 * track query or a recorded-video playback. onViewCreated binds the views, sets up the range tags
 * through initTime and renders the constructor model with showInfo. It then starts a ten-second
 * poll whose getInfo responses go through showInfo again. showInfo also reverse-geocodes the
 * vehicle point into the address line and rebinds every click handler to the newest model. The
 * fields isShowBottom and category are shared by the two expandable tabs and the search button,
 * and they decide whether search hands a time map to ResultCallBack or opens playback;
 * onDestroyView disposes every subscription through one CompositeDisposable.
 */
package com.jaltelio.driver_client.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.model.VehicleInfoModel
import com.jaltelio.driver_client.ui.adapter.TagsAdapter
import com.jaltelio.driver_client.ui.fragment.TimePopupViewHS22
import com.jaltelio.driver_client.utils.CommonUtils
import com.jaltelio.driver_client.utils.DateTools
import com.jaltelio.driver_client.utils.DateUtils
import com.jaltelio.driver_client.utils.DialogUtil
import com.jaltelio.driver_client.utils.RetrofitManager
import com.jaltelio.driver_client.utils.ScreenUtils
import com.jaltelio.driver_client.video.VideoPlayActivity
import com.jaltelio.driver_client.video.VideoPlayBackActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * The vehicle arrives as a constructor argument, so the fragment-constructor lint check is
 * suppressed; the null default lets the system recreate the dialog without a vehicle, which
 * onCreate handles.
 */
@SuppressLint("ValidFragment")
class VehInfoView(private val vehInfoModel: VehicleInfoModel? = null) : BaseBottomDialogFragment(ScreenUtils.dpToPx(5f),0) {
    private var tvId: TextView? = null
    private var tvDrum: TextView? = null
    private var tvStatus: TextView? = null
    private var tvCompany: TextView? = null
    private var tvSpeed: TextView? = null
    private var tvMiles: TextView? = null
    private var tvDuration: TextView? = null
    private var tvTime: TextView? = null
    private var tvAddress: TextView? = null
    private var tvAlarm: TextView? = null
    private var tvDrumTime: TextView? = null
    private var tvService: TextView? = null
    private var tvVideo: TextView? = null
    private var tvOil: TextView? = null
    private var layTrail: LinearLayout? = null
    private var layBack: LinearLayout? = null
    private var tvTrail: TextView? = null
    private var tvBack: TextView? = null
    private var imageStatus: ImageView? = null
    private var imageStatus1: ImageView? = null
    private var layBottom: LinearLayout? = null
    private var layStart: LinearLayout? = null
    private var layEnd: LinearLayout? = null
    private var tvStartTime: TextView? = null
    private var tvEndTime: TextView? = null
    private var tvSearch: TextView? = null
    /**
     * Created in onViewCreated before the first showInfo call, because showInfo reads it whenever
     * the model has a latitude; showInfo must not run before that.
     */
    private lateinit var geocodeSearch: GeocodeSearch
    private var deviceNo: String? = null
    private var disposable: Disposable? = null
    private var mHiddenChangedListener: OnHiddenChangedListener? = null
    /**
     * Holds the polling timer and every refresh request, so one dispose in onDestroyView stops
     * them all.
     */
    private var compositeDisposable = CompositeDisposable()
    private var resultCallBack: ResultCallBack? = null
    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * Restored by the system after a configuration change or process death, the dialog has no
     * vehicle and no listeners, so it closes before any view is made.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (vehInfoModel == null) dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before showInfo below, since the lateinit field would otherwise be read
        // uninitialised.
        geocodeSearch = GeocodeSearch(activity)
        // Reports the dialog as shown; the matching true call is made in onDestroyView, so a
        // listener sees each show paired with one hide.
        mHiddenChangedListener?.onHiddenChanged(false)

        // The results are stored in nullable fields and later written with ?., so a view missing
        // from the layout is simply skipped.
        tvId = view.findViewById(R.id.tv_id) as TextView?
        tvDrum = view.findViewById(R.id.tv_drum) as TextView?
        tvStatus = view.findViewById(R.id.tv_status) as TextView?
        tvCompany = view.findViewById(R.id.tv_company) as TextView?
        tvSpeed = view.findViewById(R.id.tv_speed) as TextView?
        tvMiles = view.findViewById(R.id.tv_mile) as TextView?
        tvDuration = view.findViewById(R.id.tv_duration) as TextView?
        tvTime = view.findViewById(R.id.tv_updateTime) as TextView?
        tvAddress = view.findViewById(R.id.tv_address) as TextView?
        tvAlarm = view.findViewById(R.id.tv_alarm) as TextView?
        tvDrumTime = view.findViewById(R.id.tv_drum_time) as TextView?
        tvService = view.findViewById(R.id.tv_service) as TextView?
        tvVideo = view.findViewById(R.id.tv_video) as TextView?
        tvOil = view.findViewById(R.id.tv_oil) as TextView?

        layTrail = view.findViewById(R.id.lay_trail) as LinearLayout?
        layBack = view.findViewById(R.id.lay_back) as LinearLayout?
        tvTrail = view.findViewById(R.id.tv_trail) as TextView?
        tvBack = view.findViewById(R.id.tv_back) as TextView?
        imageStatus1 = view.findViewById(R.id.img_status_back) as ImageView?
        imageStatus = view.findViewById(R.id.img_status) as ImageView?
        layBottom = view.findViewById(R.id.lay_bottom) as LinearLayout?
        layStart = view.findViewById(R.id.lay_start) as LinearLayout?
        layEnd = view.findViewById(R.id.lay_end) as LinearLayout?
        tvStartTime = view.findViewById(R.id.tv_startTime) as TextView?
        tvEndTime = view.findViewById(R.id.tv_endTime) as TextView?
        tvSearch = view.findViewById(R.id.tv_search) as TextView?
        // refresh the vehicle info every 10 seconds
        val disposable = Observable.interval(10, 10, TimeUnit.SECONDS)
                .subscribe({
                    // The first tick fires after ten seconds, not at once. Ticks arrive on
                    // RxJava's computation scheduler, and getInfo moves the request to io and the
                    // result to the main thread; timer errors are ignored.
                    getInfo()
                }, { }, {})

        // Uses view!!, so it has to run after super.onViewCreated, once the fragment's view
        // exists.
        initTime()
        addSubscription(disposable)
        // Renders the constructor model at once, so the dialog has content during the first ten
        // seconds before any poll result.
        showInfo(vehInfoModel!!)
    }


    /**
     * On a successful response every field is rewritten through showInfo. An unsuccessful response
     * is only logged and a network error is swallowed, so the last shown values stay on screen.
     */
    private fun getInfo() {
        val map = HashMap<String, String>()
        map["flag"] = "3"
        map["id"] = deviceNo.orEmpty()
        // Results are observed on the main thread because showInfo writes to views and sets
        // listeners.
        val disposable = RetrofitManager.apiHelper.getVehicleInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.success) {
                        showInfo(it)
                    } else {
                        Log.d("======", "failure...")
                    }
                }, {})
        addSubscription(disposable)
    }

    /**
     * Resets the range to today from midnight until now and wires the six preset tags that move
     * the start or end text.
     */
    fun initTime() {
        tvStartTime?.text = DateTools.getCurrentTimeYmd() + " 00:00"
        tvEndTime?.text = DateTools.getCurrentTime()
        var manager = ScrollerGridLayoutManager(context, 6)
        manager.setScrollEnabled(false)
        view!!.findViewById<RecyclerView>(R.id.recycler_tag).layoutManager = manager
        // Each addItemDecoration call adds more spacing, so the decoration is added only when none
        // is present; a repeated initTime on the same RecyclerView keeps one.
        if (view!!.findViewById<RecyclerView>(R.id.recycler_tag).itemDecorationCount == 0) {
            view!!.findViewById<RecyclerView>(R.id.recycler_tag).addItemDecoration(GridItemDecoration(6, 10, 10, false))
        }
        view!!.findViewById<RecyclerView>(R.id.recycler_tag).adapter = adapter
        adapter.setNewData(listOf("2h", "3h", "6h", "12h", "今天", "昨天"))
        // Positions follow the tag list order. Positions 0 to 3 keep the end text and set start to
        // that many hours earlier through DateTools.getBeforeTimeH, e.g. position 2 moves start
        // six hours back. Positions 4 and 5 set a whole day for both fields.
        adapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    tvStartTime?.text = DateTools.getBeforeTimeH(tvEndTime?.text.toString(), 2)
                }
                1 -> {
                    tvStartTime?.text = DateTools.getBeforeTimeH(tvEndTime?.text.toString(), 3)

                }
                2 -> {
                    tvStartTime?.text = DateTools.getBeforeTimeH(tvEndTime?.text.toString(), 6)

                }
                3 -> {
                    tvStartTime?.text = DateTools.getBeforeTimeH(tvEndTime?.text.toString(), 12)

                }
                4 -> {
                    tvStartTime?.text = DateTools.getCurrentTimeYmd() + " 00:00"
                    tvEndTime?.text = DateTools.getCurrentTime()
                }
                5 -> {
                    tvStartTime?.text = DateTools.getYesterdayYmd() + " 00:00"
                    // The end minute 23:59 becomes 23:59:59 once search appends seconds, so the
                    // whole of yesterday is covered.
                    tvEndTime?.text = DateTools.getYesterdayYmd() + " 23:59"
                }
            }
        }
    }


    /**
     * Tracks the open panel. Empty means closed, "onTrail" means the track panel is open and
     * "onHistoryVideo" means the video panel is open; both tab handlers read and write it.
     */
    var isShowBottom: String = ""
    /**
     * 0 selects a track query and 1 a video playback when search is pressed; set by the tab last
     * opened.
     */
    private var category = 0
    private val adapter: TagsAdapter  by lazy {
        TagsAdapter()
    }

    /**
     * Runs once with the constructor model and again on every poll, rewriting all labels and
     * rebinding all listeners, so each handler captures the most recent vehicleModel.
     */
    private fun showInfo(vehicleModel: VehicleInfoModel) {
        tvService?.text = vehicleModel.data.serviceStatus
        tvAlarm?.text = vehicleModel.data.alarmStatusStr

        val plateNo=vehicleModel.data.plateNo
        val selfNo=vehicleModel.data.selfNo

        // Without a self number only the plate is shown; with one, e.g. plate P and self number 7,
        // the label reads "P(7)".
        if(TextUtils.isEmpty(selfNo)){
            view!!.findViewById<TextView>(R.id.tv_id).text = plateNo
        }else{
            view!!.findViewById<TextView>(R.id.tv_id).text = "$plateNo($selfNo)"
        }

        tvStatus?.text = vehicleModel.data.onLine
        tvCompany?.text = vehicleModel.data.enterpriseName
        view!!.findViewById<TextView>(R.id.tv_load_weight)?.text = vehicleModel.data.getLoadWeightText()
        // Null or empty oil values show a dash placeholder instead of an empty label.
        if (vehicleModel.data.remainingOil.isNullOrEmpty()) {
            tvOil?.text = "--"
        } else {
            tvOil?.text = vehicleModel.data.remainingOil

        }
        // A numeric speed gets a unit, e.g. "45.5" becomes "45.5km/h"; other text is shown as is;
        // null or empty leaves the previous value.
        vehicleModel.data.speed?.let {
            if (!TextUtils.isEmpty(it)) {
                if (CommonUtils.isDoubleOrFloat(it))
                    tvSpeed?.text = it + "km/h"
                else
                    tvSpeed?.text = it
            }
        }
        // Zero marks a missing receive time. Any other value is read as epoch milliseconds and
        // formatted in the device's default time zone.
        if (vehicleModel.data.lastReceiveTime != 0L)
            tvTime?.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(vehicleModel.data.lastReceiveTime))
        else
            tvTime?.text = "暂无"

        vehicleModel.data.mileage?.let {
            if (!TextUtils.isEmpty(it)) {
                if (CommonUtils.isDoubleOrFloat(it))
                    // Rounds to two decimals in the default locale, e.g. "1234.567" becomes
                    // "1234.57km".
                    tvMiles?.text = String.format("%.2f", it.toDouble()) + "km"
                else
                    tvMiles?.text = it
            }
        }
        tvDuration?.text = vehicleModel.data.stopTime

        vehicleModel.data.drumStatus?.let {
            // An empty status or one containing a dash hides the label, although its text is still
            // set below.
            if (TextUtils.isEmpty(it) || it.contains("-")) {
                tvDrum?.visibility = View.GONE

            } else {
                tvDrum?.visibility = View.VISIBLE
            }
            tvDrum?.text = it

            val duration = vehicleModel.data.duration
            if (!TextUtils.isEmpty(it)) {
                // Duration text is written only for the two rotation statuses and only when
                // duration is non-empty; any other status leaves the earlier duration text in
                // place.
                if ("正转" == it || "反转" == it) {
                    if (!TextUtils.isEmpty(duration)) {
                        tvDrumTime?.text = "持续时长$duration"
                    }
                }
            }
        }

        imageStatus?.setImageResource(R.mipmap.arrow_down)
        // All handlers are bound only while a context is attached; cot is the context used to
        // start the video activities.
        context?.let { cot ->
            layTrail?.setOnClickListener {
                view!!.findViewById<RecyclerView>(R.id.recycler_tag).visibility = View.VISIBLE

                // There are three cases. A closed panel opens on the track tab. An open track
                // panel closes. An open video panel switches to the track tab and stays visible.
                if (isShowBottom == null || isShowBottom.length == 0) {
                    layBottom?.visibility = View.VISIBLE
                    imageStatus?.setImageResource(R.mipmap.arrow_up)
                    tvTrail?.setTextColor(Color.parseColor("#019CFF"))
                    isShowBottom = "onTrail"
                } else if (isShowBottom == "onTrail") {
                    layBottom?.visibility = View.GONE
                    imageStatus?.setImageResource(R.mipmap.arrow_down)
                    if (MyApplication.isWhite){
                        tvTrail?.setTextColor(Color.parseColor("#040D2E"))
                    }else{
                        tvTrail?.setTextColor(Color.parseColor("#FFFFFF"))
                    }
                    isShowBottom = ""
                } else {
                    isShowBottom = "onTrail"
                    imageStatus?.setImageResource(R.mipmap.arrow_up)
                    tvTrail?.setTextColor(Color.parseColor("#019CFF"))
                }
                // Choosing the track tab always selects the track query and resets the video tab's
                // arrow and colour; both colours depend on MyApplication.isWhite.
                category = 0
                imageStatus1?.setImageResource(R.mipmap.arrow_down)
                if (MyApplication.isWhite){
                    tvBack?.setTextColor(Color.parseColor("#040D2E"))
                }else{
                    tvBack?.setTextColor(Color.parseColor("#FFFFFF"))
                }
                layBottom?.requestFocus()
            }

            layBack?.setOnClickListener {
                // Either flag equal to "0" blocks the panel with a tip, and no state changes.
                if (vehicleModel.data.isEnableVideo == "0") {
                    showTip("当前车辆未安装视频监控设备!")
                } else if (vehicleModel.data.onLineFlag == "0") {
                    showTip("设备不在线，无法获取视频信息!")
                } else {
                    // The preset tags are hidden for playback, so only the start and end pickers
                    // stay available.
                    view!!.findViewById<RecyclerView>(R.id.recycler_tag).visibility = View.GONE

                    if (isShowBottom == null || isShowBottom.length == 0) {
                        layBottom?.visibility = View.VISIBLE
                        imageStatus1?.setImageResource(R.mipmap.arrow_up)
                        tvBack?.setTextColor(Color.parseColor("#019CFF"))
                        isShowBottom = "onHistoryVideo"
                    } else if (isShowBottom == "onHistoryVideo") {
                        layBottom?.visibility = View.GONE
                        imageStatus1?.setImageResource(R.mipmap.arrow_down)
                        if (MyApplication.isWhite){
                            tvBack?.setTextColor(Color.parseColor("#040D2E"))
                        }else{
                            tvBack?.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        isShowBottom = ""
                    } else {
                        isShowBottom = "onHistoryVideo"
                        imageStatus1?.setImageResource(R.mipmap.arrow_up)
                        tvBack?.setTextColor(Color.parseColor("#019CFF"))
                    }
                    category = 1
                    imageStatus?.setImageResource(R.mipmap.arrow_down)
                    if (MyApplication.isWhite){
                        tvTrail?.setTextColor(Color.parseColor("#040D2E"))
                    }else{
                        tvTrail?.setTextColor(Color.parseColor("#FFFFFF"))
                    }
                    layBottom?.requestFocus()
                }
            }
            layStart?.setOnClickListener {
                // Hides the soft keyboard before the time picker opens over it.
                closeInputKeybord(layStart!!)
                // The true argument marks the start picker, while the end picker uses false; a
                // confirmed value replaces the label text.
                var timePopupViewHS = TimePopupViewHS22(true)
                timePopupViewHS.setResultCallBack(object : TimePopupViewHS22.ResultCallBack {
                    override fun onResultSure(result: String) {
                        tvStartTime?.text = result
                    }
                })
                timePopupViewHS.show(childFragmentManager, "1")

            }
            layEnd?.setOnClickListener {
                closeInputKeybord(layEnd!!)
                var timePopupViewHS = TimePopupViewHS22(false)
                timePopupViewHS.setResultCallBack(object : TimePopupViewHS22.ResultCallBack {
                    override fun onResultSure(result: String) {
                        tvEndTime?.text = result
                    }
                })
                timePopupViewHS.show(childFragmentManager, "1")
            }

            // Search requires both times and requires start before end as
            // DateUtils.isStartSmallerThanEnd3 judges; each failure shows its own tip.
            tvSearch?.setOnClickListener {
                val startTime = tvStartTime?.text.toString()
                val endTime = tvEndTime?.text.toString()
                if (TextUtils.isEmpty(startTime)) {
                    showTip("请选择开始时间!")
                } else if (TextUtils.isEmpty(endTime)) {
                    showTip("请选择结束时间!")
                } else if (!DateUtils.isStartSmallerThanEnd3(startTime, endTime)) {
                    showTip("结束时间应该大于开始时间!")
                } else {
                    // The track query hands the range to ResultCallBack and leaves the dialog
                    // open. Playback opens VideoPlayBackActivity and dismisses the dialog.
                    if (category == 0) {
                        var hashMap = HashMap<String, String>()
                        // Seconds are appended so the end minute is included in full, e.g. a range
                        // 08:00 to 10:30 is sent as 08:00:00 to 10:30:59.
                        hashMap["startTime"] = "${startTime}:00"
                        hashMap["endTime"] = "${endTime}:59"
                        resultCallBack?.onResultSure(hashMap)
                    } else {
                        var intent = Intent(cot, VideoPlayBackActivity::class.java)
                        intent.putExtra("vehNo", vehicleModel.data.plateNo)
                        intent.putExtra("vehSelfNo", vehicleModel.data.selfNo)
                        intent.putExtra("startTime", "${startTime}:00")
                        intent.putExtra("endTime", "${endTime}:59")
                        intent.putExtra("deviceNo", vehicleModel.data.deviceNo)
                        cot.startActivity(intent)
                        dismiss()
                    }
                }
            }

            // Live video uses the same two flag checks as the playback tab, but it needs no time
            // range and dismisses the dialog after starting the activity.
            tvVideo?.setOnClickListener {
                if (vehicleModel.data.isEnableVideo == "0") {
                    showTip("当前车辆未安装视频监控设备!")
                } else if (vehicleModel.data.onLineFlag == "0") {
                    showTip("设备不在线，无法获取视频信息!")
                } else {
                    var intent = Intent(cot, VideoPlayActivity::class.java)
                    intent.putExtra("vehNo", vehicleModel.data.plateNo)
                    intent.putExtra("vehSelfNo", vehicleModel.data.selfNo)
                    intent.putExtra("deviceNo", vehicleModel.data.deviceNo)
                    cot.startActivity(intent)
                    dismiss()
                }
            }
        }

        // Reverse geocoding runs only when a latitude is present. It looks within a 300 m radius
        // with AMAP coordinates, and the asynchronous answer fills the address line.
        if (!vehicleModel.data.point.lat.isNullOrEmpty()) {
            val latitude = vehicleModel.data.point.lat.toDouble()
            val longitude = vehicleModel.data.point.lng.toDouble()
            var latLonPoint = LatLonPoint(latitude, longitude)
            // The listener is replaced on each refresh, so only the latest registration receives
            // results; a null result leaves the old address.
            geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {}
                override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                    if (regeocodeResult != null) {
                        tvAddress?.text = regeocodeResult.regeocodeAddress.formatAddress
                    }
                }
            })
            val query = RegeocodeQuery(latLonPoint, 300f, GeocodeSearch.AMAP)
            geocodeSearch.getFromLocationAsyn(query)
        }
    }

    /**
     * Hides the soft keyboard for the window that holds v, using the activity's input method
     * service.
     */
    internal fun closeInputKeybord(v: View) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    fun setResultCallBack(resultCallBack: ResultCallBack) {
        this.resultCallBack = resultCallBack
    }

    fun setOnHiddenChangedListener(hiddenChangedListener: OnHiddenChangedListener) {
        mHiddenChangedListener = hiddenChangedListener
    }

    interface OnHiddenChangedListener {
        fun onHiddenChanged(hidden: Boolean)
    }

    /**
     * Notifies the listener first, then disposes the timer and pending requests so that no
     * callback touches views after they are destroyed, and only then calls super.
     */
    override fun onDestroyView() {
        mHiddenChangedListener?.onHiddenChanged(true)
        compositeDisposable.dispose()
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Receives a map with startTime and endTime keys, in the format built by the search handler.
     */
    interface ResultCallBack {
        fun onResultSure(result: HashMap<String, String>)
    }

    internal fun showTip(tip: String) {
        // Shows a one-button tip dialog whose two handlers do nothing, so it only informs and
        // closes.
        DialogUtil.showTipDialog(context, tip, "我知道了", {}, {})
    }

    /**
     * Supplies the layout that BaseBottomDialogFragment inflates, whose ids are looked up in
     * onViewCreated and showInfo.
     */
    override fun getLayoutRes(): Int {
        return R.layout.popup_vehicle_info_new
    }
}

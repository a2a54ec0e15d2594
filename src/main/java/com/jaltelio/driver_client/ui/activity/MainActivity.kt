/*
 * Shows the vehicle's live position on an AMap map, the phone's own location, and a replay of a
 * recorded track. At startup the presenter asks for the vehicle status. A successful reply draws
 * the vehicle marker and starts a five-second polling loop. Tapping the marker fetches vehicle
 * info, and that panel can request a track, which comes back to showVehicleTrack. Replay runs on a
 * java.util.Timer whose TrailTask steps seekBar one point at a time, and doMoveMarker draws the
 * moving marker for a point index. Alarm points get animated rings, kept in two separate circle
 * lists: one for replay (circleList) and one for the live marker (mCircleList).
 */
package com.jaltelio.driver_client.ui.activity

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.geocoder.GeocodeSearch
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.Contract
import com.jaltelio.driver_client.base.view.BaseActivity
import com.jaltelio.driver_client.data.AppConstants
import com.jaltelio.driver_client.model.AlarmMessageEvent
import com.jaltelio.driver_client.model.Data
import com.jaltelio.driver_client.model.Gps
import com.jaltelio.driver_client.model.NetVersionModel
import com.jaltelio.driver_client.model.TrackModel
import com.jaltelio.driver_client.model.VehicleInfoModel
import com.jaltelio.driver_client.model.VehicleStatusModel
import com.jaltelio.driver_client.presenter.MonitorPresenter
import com.jaltelio.driver_client.utils.CommonUtils
import com.jaltelio.driver_client.utils.MapUtils
import com.jaltelio.driver_client.utils.NotificationUtils
import com.jaltelio.driver_client.utils.ScreenUtils
import com.jaltelio.driver_client.utils.SensorEventHelper
import com.jaltelio.driver_client.utils.UpdateAppManager
import com.jaltelio.driver_client.view.AnimatorUtil
import com.jaltelio.driver_client.view.CircleBuilder
import com.jaltelio.driver_client.view.UpdateView
import com.jaltelio.driver_client.view.VehInfoView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements Contract.MonitorView, so MonitorPresenter delivers its results to the show* methods.
 * It also receives AlarmMessageEvent posts through EventBus while it is registered, which is
 * between onCreate and onDestroy.
 */
class MainActivity : BaseActivity(), Contract.MonitorView {

    private var mMakerView: View? = null
    private var loadingPopup: BasePopupView? = null
    private var mImageMarker: ImageView? = null
    private var mImageFont: ImageView? = null
    private var timer: Timer? = null
    /**
     * Holds the current replay task. cancelPlay sets both timer and timerTask back to null, so
     * play() can tell whether replay is already running.
     */
    private var timerTask: TrailTask? = null

    private var locationMarker: Marker? = null
    private var locationClient: AMapLocationClient? = null
    private var sensorEventHelper: SensorEventHelper? = null
    /**
     * The animator for the live-marker alarm rings. It is cancelled whenever those rings are
     * rebuilt, and again in onDestroy.
     */
    private var mCircleAnimator: Animator? = null
    /**
     * The animator for the replay alarm rings. removeCircleWave cancels it before new rings are
     * drawn.
     */
    private var valueAnimator: ValueAnimator? = null
    private var isOnStart: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a dark status-bar font only when isWhiteTheme is true. onRestart repeats this same
        // call.
        ImmersionBar.with(this)
            .reset()
            .statusBarDarkFont(isWhiteTheme)
            .init()
        setContentView(R.layout.activity_main)
        // Registers with EventBus so that onEventReceive gets alarm events. onDestroy unregisters
        // it, so registration and unregistration happen once each.
        EventBus.getDefault().register(this)
        // The view is attached before any presenter request below, so every response has a view to
        // report to.
        mPresenter.attachView(this)
        mapView = findViewById(R.id.textureMapView)
        // The MapView must receive the lifecycle bundle before initAMap reads its map, because the
        // AMap map is created from this call.
        mapView?.onCreate(savedInstanceState)
        initAMap()
        initView()
        Log.d("===", "onCreate")
        // Sends the version check, whose reply arrives in showNetVersion and may open the update
        // popup.
        mPresenter.getNetVersion()
    }

    private fun initView() {
        img_person.setOnClickListener {
            startActivity(Intent(this, PersonActivity::class.java))
        }
        img_locate.setOnClickListener {
            startLocation()
        }
        img_reset.setOnClickListener {
            resetView()
        }
        mMakerView = View.inflate(this, R.layout.marker_image, null)
        mImageFont = mMakerView!!.findViewById(R.id.image_sub_part)
        mImageMarker = mMakerView!!.findViewById(R.id.image_main_part)

        //获取车辆列表
        mPresenter.getVehicleStatus()
        if (!CommonUtils.isConnected(this)) {
            "网络连接异常~".toast(this)
        }

        NotificationUtils.setNotification(this)
    }

    /**
     * Returns the screen to its starting state. It stops location updates, removes the location
     * and vehicle markers, clears every overlay on the map, and stops replay. It then asks for the
     * status again, and that reply redraws the marker and restarts polling.
     */
    private fun resetView() {
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationMarker?.remove()
        locationMarker = null

        // mMarker is set to null so that the next addMarker builds a new marker instead of
        // updating one that was removed.
        mMarker?.remove()
        mMarker = null
        mAMap?.clear()
        cancelPlay()
        // With isPause true, replay stays idle until it is resumed. With isFirst true, the next
        // drawn vehicle position recentres the camera.
        isPause = true
        isFirst = true
        lay_trail_control.visibility = View.GONE
        mPresenter.getVehicleStatus()
        if (!CommonUtils.isConnected(this)) {
            "网络连接异常~".toast(this)
        }
    }

    @SuppressLint("CheckResult")
    private fun startLocation() {
        // The permission result arrives asynchronously. The connectivity toast below does not wait
        // for it and can appear whether or not permission is granted.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe {
            if (it) {
                startLocate()
            } else {
                Toast.makeText(MyApplication.context, "未授权权限，无法完成定位!", Toast.LENGTH_SHORT).show()
            }
        }
        if (!CommonUtils.isConnected(this)) {
            "网络连接异常~".toast(this)
        }
    }

    internal var mAMap: AMap? = null
    var mInfoWindowView: View? = null
    private fun initAMap() {
        mAMap = mapView?.map
        // MapUtils.setMapCustomFile returns a path for each named style file. The custom style is
        // read from those paths.
        val styleDataPath = MapUtils.setMapCustomFile(this, "style.data")
        val styleExtraPath = MapUtils.setMapCustomFile(this, "style_extra.data")
        val mapCustomStyleOptions = CustomMapStyleOptions()
        mapCustomStyleOptions.setStyleDataPath(styleDataPath)
        mapCustomStyleOptions.setStyleExtraPath(styleExtraPath)
        // The custom style is switched on only when the theme is not white. With the white theme,
        // the map keeps its default look.
        mapCustomStyleOptions.isEnable = !isWhiteTheme
        mAMap?.setCustomMapStyle(mapCustomStyleOptions)

        // Before any vehicle data arrives, the camera starts at the fixed centre from
        // AppConstants.
        mAMap?.animateCamera(
            CameraUpdateFactory.newLatLng(
                LatLng(
                    AppConstants.CENTER_LATITUDE,
                    AppConstants.CENTER_LONGITUDE
                )
            )
        )
        mAMap?.uiSettings?.isRotateGesturesEnabled = false
        mAMap?.uiSettings?.isZoomControlsEnabled = true
        mAMap?.uiSettings?.isCompassEnabled = true
        mAMap?.uiSettings?.isScaleControlsEnabled = true

        //手指同时旋转
        mAMap?.uiSettings?.isRotateGesturesEnabled = false
        // Every marker tap goes to markerClickListener, including taps on the location marker.
        mAMap?.setOnMarkerClickListener(markerClickListener)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView?.onSaveInstanceState(outState)
    }

    // 获取车辆轨迹
    override fun showVehicleTrack(trackModel: TrackModel) {
        // The point lists are filled on the io thread and read only after observeOn hands over to
        // the main thread. Both lists are complete before onNext.
        if (trackModel.data != null &&
            !trackModel.data.gpsList.isNullOrEmpty()
        ) {
            // VehicleTrackSubscriber serves as both the source passed to Observable.create and the
            // observer passed to subscribe. It receives the Gps list, two empty lists and a bounds
            // builder, which it fills and then uses.
            val subscriber = VehicleTrackSubscriber(this, trackModel.data.gpsList, ArrayList(), ArrayList(), LatLngBounds.builder())
            Observable.create(subscriber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
        } else {
            "暂无轨迹数据".toast(this)
        }
    }

    /**
     * This runs on the Timer's own thread, not the main thread. Each tick advances the seek bar by
     * one point, which fires onProgressChanged and moves the marker. While isPause is true, ticks
     * pass without effect. At the last point, cancelPlay is posted to the main looper, which stops
     * the timer, and then TrailTaskRunnable, which rewinds the player.
     */
    inner class TrailTask : TimerTask() {
        val activity = this@MainActivity
        /**
         * This is a no-op tick whenever isPause is set. Replay resumes on the next tick after
         * isPause is cleared.
         */
        override fun run() {
            if (!isPause) {
                if (seekBar.progress < seekBar.max) {
                    seekBar.incrementProgressBy(1)
                } else {
                    //运动Marker到终点
                    mHandler.post {
                        cancelPlay()
                    }
                    mHandler.post(TrailTaskRunnable(this))
                }
            }
        }
    }

    /**
     * Draws the replay marker for one track point. progress is an index into both lists, which
     * must line up point for point. The method rebuilds the icon, places the marker at
     * gpsBeanList[progress], and may start alarm rings there. A null marker returns at once,
     * before any work is done.
     */
    internal fun doMoveMarker(
        moveMarker: Marker?,
        progress: Int,
        mGpsList: ArrayList<LatLng>,
        gpsBeanList: ArrayList<Gps>
    ) {
        if (moveMarker == null) {
            return
        }
        //终点没有下一个点，角度为0
        val angle = if (progress == seekBar?.max) {
            0f
        } else {
            MapUtils.getAngle(mGpsList[progress], mGpsList[progress + 1])
        }
        // A new view is inflated for each point, so images and rotation from the previous point do
        // not carry into the new icon. Any image not set below keeps the layout default.
        val mMakerView = View.inflate(this, R.layout.marker_image, null)
        val mImageMarker = mMakerView.findViewById<ImageView>(R.id.image_main_part)
        val mImageFont = mMakerView.findViewById<ImageView>(R.id.image_sub_part)
        mImageMarker.rotation = 0f
        val gpsBean = gpsBeanList[progress]
        val vehType = gpsBean.vehicleType
        var isEle = false
        // Vehicle types 12 and 16 set isEle, which selects the second set of icons in the branches
        // below.
        if (vehType == 12 || vehType == 16) {
            isEle = true
        }
        // A marker type that has no branch here leaves both images at the layout defaults. Only
        // branches 4, 5 and 6 rotate the icon.
        when (gpsBean.getTrackMarkerType()) {

            //充电中
            0 -> if (!isEle) {
                //充电中
                mImageMarker.setImageResource(R.mipmap.veh_charging)
            } else {
                //充电中 电车
                mImageMarker.setImageResource(R.mipmap.veh_electric_charging)
            }
            //离线
            1 -> if (!isEle) {
                mImageMarker.setImageResource(R.mipmap.veh_offline)
            } else {
                mImageMarker.setImageResource(R.mipmap.veh_electric_offline)
            }
            //无定位
            2 -> mImageMarker.setImageResource(R.mipmap.veh_no_info)
            //报警
            3 -> mImageMarker.setImageResource(R.mipmap.veh_alarm)

            //运行/前进
            4 -> {
                if (!isEle) {
                    mImageMarker.setImageResource(R.mipmap.veh_run_forward_outer)
                    mImageFont.setImageResource(R.mipmap.veh_run_forward_inner)
                } else {
                    mImageMarker.setImageResource(R.mipmap.veh_electric_run_forward_outer)
                    mImageFont.setImageResource(R.mipmap.veh_electric_run_forward_inner)
                }
                mImageMarker.rotation = -angle
            }
            //运行/未知
            5 -> {
                if (!isEle) {
                    mImageMarker.setImageResource(R.mipmap.veh_run)
                } else {
                    mImageMarker.setImageResource(R.mipmap.veh_electric_run)
                }
                mImageMarker.rotation = -angle
            }
            //运行/后退 veh_run_reverse_outer
            6 -> {
                if (!isEle) {
                    mImageMarker.setImageResource(R.mipmap.veh_run_reverse_outer)
                    mImageFont.setImageResource(R.mipmap.veh_run_reverse_inner)
                } else {
                    mImageMarker.setImageResource(R.mipmap.veh_electric_run_reverse_outer)
                    mImageFont.setImageResource(R.mipmap.veh_electric_run_reverse_inner)
                }
                mImageMarker.rotation = -angle
            }
            //停车/ACC开
            7 -> if (!isEle) {
                mImageMarker.setImageResource(R.mipmap.veh_stop_acc_on)
            } else {
                mImageMarker.setImageResource(R.mipmap.veh_electric_stop_acc_on)
            }
            //停车/前进
            8 -> if (!isEle) {
                mImageMarker.setImageResource(R.mipmap.veh_stop_forward)
            } else {
                mImageMarker.setImageResource(R.mipmap.veh_electric_stop_forward)
            }
            //停车/后退
            9 -> if (!isEle) {
                mImageMarker.setImageResource(R.mipmap.veh_stop_reverse)
            } else {
                mImageMarker.setImageResource(R.mipmap.veh_electric_stop_reverse)
            }
            //停车/ACC关
            10 -> if (!isEle) {
                mImageMarker.setImageResource(R.mipmap.veh_stop_acc_off)
            } else {
                mImageMarker.setImageResource(R.mipmap.veh_electric_stop_acc_off)
            }
            //信号
            11 -> if (!isEle) {
                mImageMarker.setImageResource(R.mipmap.veh_signal_icon)
            } else {
                mImageMarker.setImageResource(R.mipmap.veh_electric_signal_icon)
            }
        }

        // For an alarm point, addWaveAnimation(LatLng) clears the previous replay rings and draws
        // new ones. A point without an alarm leaves any existing rings in place.
        if (gpsBeanList[progress].alarmStatus == 1) {
            //实现波纹导航
            addWaveAnimation(gpsBeanList[progress].getLatLng())
        }
        moveMarker.setIcon(BitmapDescriptorFactory.fromView(mMakerView))
        moveMarker.setPosition(gpsBeanList[progress].getLatLng())
        //设置 mark bean
        moveMarker.setObject(gpsBeanList[progress])
        // The info window opens at every point. At index 0 it is shown and then hidden right away,
        // so it stays closed at the start of the track.
        moveMarker.showInfoWindow()
        //第一个显示mark 信息窗口时  关闭信息窗口
        if (progress == 0 && moveMarker.isInfoWindowShown) {
            moveMarker.hideInfoWindow()
        }
    }

    /**
     * Only the first status reply and the reply requested by resetView pass through here. Both
     * draw the marker and then restart polling. A failed reply does neither, so no loop runs.
     */
    override fun showVehicleStatus(vehicleStatusModel: VehicleStatusModel) {
        if (vehicleStatusModel.success) {
            addMarker(vehicleStatusModel)
            startLoopToGetVehicles()
        }
    }

    /**
     * Ensures the camera follows the vehicle only once, on its first drawn position, so later
     * polls do not pull the view away from where the user panned. resetView sets it back to true.
     */
    private var isFirst = true
    /**
     * Only data[0] is drawn, so data must hold at least one entry. The whole model is stored on
     * the marker so that onHiddenChanged can rebuild the icon from it.
     */
    internal fun addMarker(vehicleStatusModel: VehicleStatusModel) {
        val lat = vehicleStatusModel.data[0].point.lat
        val lng = vehicleStatusModel.data[0].point.lng

        // Only lat is checked. An empty value, "0" or "null" skips drawing and leaves any existing
        // marker where it was.
        if (TextUtils.isEmpty(lat) || lat == "0" || lat == "null") {
            return
        }

        val latLng = LatLng(lat.toDouble(), lng.toDouble())
        val mMarkOption = MarkerOptions()
        mMarkOption.setFlat(false)
        mMarkOption.anchor(0.5f, 0.5f)
        mMarkOption.draggable(false)
        mMarkOption.position(latLng)

        val markView = getMapMarkView(vehicleStatusModel.data[0])
        // The first call creates the marker. Later polls update its icon, position and stored
        // model in place, so only one vehicle marker exists.
        if (mMarker == null) {
            mMarkOption.icon(BitmapDescriptorFactory.fromView(markView))
            mMarker = mAMap?.addMarker(mMarkOption)
            mMarker?.`object` = vehicleStatusModel
        } else {
            mMarker!!.setIcon(BitmapDescriptorFactory.fromView(markView))
            mMarker!!.position = latLng
            mMarker!!.`object` = vehicleStatusModel
        }
        if (isFirst) {
            mAMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
            isFirst = false
        }
    }

    /**
     * An empty value means no info panel is open. onHiddenChanged sets it, and getMapMarkView
     * compares it against deviceNo.
     */
    private var currDeviceNo = ""
    /**
     * This is the replay step in milliseconds. play() reads it only when scheduling, so a change
     * takes effect after the next cancelPlay and play.
     */
    internal var TIME_INTERVAL = 1000L
    /**
     * This builds the live vehicle icon. The label prefers selfNo and falls back to plateNo.
     * isSelected is true only for the vehicle whose info panel is open (currDeviceNo), and it
     * switches to the _big icon variants. markerType 3 has no branch here, so the layout's
     * default image remains.
     */
    fun getMapMarkView(modelBean: Data): View {
        val rootView = View.inflate(this, R.layout.marker_image, null)
        val subview: ImageView? = rootView.findViewById(R.id.image_sub_part)
        val mainImage: ImageView? = rootView.findViewById(R.id.image_main_part)
        val textContent = rootView.findViewById<TextView>(R.id.text_no)
        textContent.visibility = View.VISIBLE
        if (TextUtils.isEmpty(modelBean.selfNo)) {
            textContent.text = modelBean.plateNo
        } else
            textContent.text = modelBean.selfNo

        val direction = modelBean.direction
        var isEle = false
        if (modelBean.type == 12 || modelBean.type == 16) {
            isEle = true
        }
        if (isEle) {
            textContent.setBackgroundResource(R.drawable.font_border_electric)
        } else {
            textContent.setBackgroundResource(R.drawable.font_border)
        }

        val isSelected = currDeviceNo == modelBean.deviceNo
        when (modelBean.getMarkerType()) {

            //充电中
            0 -> if (!isSelected) {
                if (!isEle) {
                    //充电中
                    mainImage?.setImageResource(R.mipmap.veh_charging)
                } else {
                    //充电中 电车
                    mainImage?.setImageResource(R.mipmap.veh_electric_charging)
                }
            } else {
                if (!isEle) {
                    //充电中 选定
                    mainImage?.setImageResource(R.mipmap.veh_charging_big)
                } else {
                    //充电中 电车 选定
                    mainImage?.setImageResource(R.mipmap.veh_electric_charging_big)
                }
            }
            //离线
            1 -> if (!isSelected) {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_offline)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_offline)
                }
            } else {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_offline_big)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_offline_big)
                }
            }
            //无定位
            2 -> if (!isSelected) {
                mainImage?.setImageResource(R.mipmap.veh_no_info)
            } else {
                mainImage?.setImageResource(R.mipmap.veh_no_info_big)
            }

            //运行/前进
            4 -> {
                if (!isSelected) {
                    if (!isEle) {
                        mainImage?.setImageResource(R.mipmap.veh_run_forward_outer)
                        subview?.setImageResource(R.mipmap.veh_run_forward_inner)
                    } else {
                        mainImage?.setImageResource(R.mipmap.veh_electric_run_forward_outer)
                        subview?.setImageResource(R.mipmap.veh_electric_run_forward_inner)
                    }
                } else {
                    if (!isEle) {
                        mainImage?.setImageResource(R.mipmap.veh_run_forward_outer_big)
                        subview?.setImageResource(R.mipmap.veh_run_forward_inner_big)
                    } else {
                        mainImage?.setImageResource(R.mipmap.veh_electric_run_forward_outer_big)
                        subview?.setImageResource(R.mipmap.veh_electric_run_forward_inner_big)
                    }
                }
                // The live icon is rotated by the raw direction value. Replay icons instead use
                // the negated angle between consecutive points.
                mainImage?.rotation = direction.toFloat()
            }
            //运行/未知
            5 -> {
                if (!isSelected) {
                    if (!isEle) {
                        mainImage?.setImageResource(R.mipmap.veh_run)
                    } else {
                        mainImage?.setImageResource(R.mipmap.veh_electric_run)
                    }
                } else {
                    if (!isEle) {
                        mainImage?.setImageResource(R.mipmap.veh_run_big)
                    } else {
                        mainImage?.setImageResource(R.mipmap.veh_electric_run_big)
                    }
                }
                mainImage?.rotation = direction.toFloat()
            }
            //运行/后退 veh_run_reverse_outer
            6 -> {
                if (!isSelected) {
                    if (!isEle) {
                        mainImage?.setImageResource(R.mipmap.veh_run_reverse_outer)
                        subview?.setImageResource(R.mipmap.veh_run_reverse_inner)
                    } else {
                        mainImage?.setImageResource(R.mipmap.veh_electric_run_reverse_outer)
                        subview?.setImageResource(R.mipmap.veh_electric_run_reverse_inner)
                    }
                } else {
                    if (!isEle) {
                        mainImage?.setImageResource(R.mipmap.veh_run_reverse_outer_big)
                        subview?.setImageResource(R.mipmap.veh_run_reverse_inner_big)
                    } else {
                        mainImage?.setImageResource(R.mipmap.veh_electric_run_reverse_outer_big)
                        subview?.setImageResource(R.mipmap.veh_electric_run_reverse_inner_big)
                    }
                }
                mainImage?.rotation = direction.toFloat()
            }
            //停车/ACC开
            7 -> if (!isSelected) {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_stop_acc_on)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_stop_acc_on)
                }
            } else {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_stop_acc_on_big)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_stop_acc_on_big)
                }
            }
            //停车/前进
            8 -> if (!isSelected) {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_stop_forward)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_stop_forward)
                }
            } else {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_stop_forward_big)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_stop_forward_big)
                }
            }
            //停车/后退
            9 -> if (!isSelected) {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_stop_reverse)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_stop_reverse)
                }
            } else {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_stop_reverse_big)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_stop_reverse_big)
                }
            }
            //停车/ACC关
            10 -> if (!isSelected) {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_stop_acc_off)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_stop_acc_off)
                }
            } else {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_stop_acc_off_big)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_stop_acc_off_big)
                }
            }
            //信号
            11 -> if (!isSelected) {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_signal_icon)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_signal_icon)
                }
            } else {
                if (!isEle) {
                    mainImage?.setImageResource(R.mipmap.veh_signal_icon_big)
                } else {
                    mainImage?.setImageResource(R.mipmap.veh_electric_signal_icon_big)
                }
            }
        }

        // Every icon build also posts this Data to handler. As a result, each poll and each panel
        // toggle refreshes or clears the live alarm rings through addWaveAnimation(Data).
        val message = Message.obtain()
        message.obj = modelBean
        handler.sendMessage(message)

        return rootView
    }

    //-----------------车辆箭头 marker
    private var mMarker: Marker? = null
    private val markerClickListener = object : AMap.OnMarkerClickListener {

        // The request does not depend on which marker was tapped. Returning false leaves the map's
        // own marker-tap handling in place.
        override fun onMarkerClick(marker: Marker?): Boolean {

            mPresenter.getVehicleInfo()
            if (!CommonUtils.isConnected(this@MainActivity)) {
                "网络连接异常~".toast(this@MainActivity)
            }
            return false
        }
    }

    // 获取车辆详细信息
    override fun showVehicleInfo(vehicleInfoModel: VehicleInfoModel) {
        if (vehicleInfoModel.success) {
            // The screen size is captured once per panel and reused in the listener below to move
            // the map's centre point.
            val screenHeight = ScreenUtils.getScreenHeight(this)
            val screenWidth = ScreenUtils.getScreenWidth(this)
            val vehInfoView = VehInfoView(vehicleInfoModel)
            vehInfoView.setResultCallBack(object : VehInfoView.ResultCallBack {

                // The selection map from the panel goes to getVehicleTrack unchanged, and the
                // panel closes. The track arrives later in showVehicleTrack.
                override fun onResultSure(result: HashMap<String, String>) {
                    mPresenter.getVehicleTrack(result)
                    vehInfoView.dismiss()
                }
            })
            vehInfoView.setOnHiddenChangedListener(object : VehInfoView.OnHiddenChangedListener {
                override fun onHiddenChanged(hidden: Boolean) {
                    // The panel covers the lower part of the screen. While it is open, the map
                    // centre moves to a quarter of the screen height. On a 1080x1920 screen, that
                    // means (540, 480) instead of (540, 960), so the vehicle stays visible above
                    // the panel.
                    if (hidden) {
                        currDeviceNo = ""
                        mAMap?.setPointToCenter(
                            screenWidth / 2,
                            screenHeight / 2
                        )
                    } else {
                        currDeviceNo = vehicleInfoModel.data.deviceNo
                        mAMap?.setPointToCenter(
                            screenWidth / 2,
                            screenHeight / 4
                        )
                    }

                    // currDeviceNo must already be updated here, because getMapMarkView reads it
                    // to choose between the normal and _big icons. A marker without a stored model
                    // is left as it is.
                    val model = mMarker?.`object` as VehicleStatusModel?
                    if (model != null) {
                        mMarker?.setIcon(BitmapDescriptorFactory.fromView(getMapMarkView(model.data[0])))
                        mAMap?.animateCamera(CameraUpdateFactory.newLatLng(mMarker?.position))
                    }
                }
            })
            vehInfoView.show(supportFragmentManager, "vehInfo")
        } else {
            // On failure, the server message is shown and no panel opens.
            vehicleInfoModel.msg.toast(this)
        }
    }

    override fun showNetVersion(netVersionModel: NetVersionModel) {
        // isAdviceRelease selects which reply format is used: the isSuccess flag, or code 0.
        val success = if (MyApplication.isAdviceRelease) {
            netVersionModel.isSuccess
        } else {
            netVersionModel.code == 0
        }
        var hasNewVersion = false
        if (success) {
            if (MyApplication.isAdviceRelease) {
                val version = netVersionModel.data.version ?: "0"
                if (getVersionCode(this) < version.toDouble()) {
                    hasNewVersion = true
                }
            } else {
                val version = netVersionModel.data.version ?: "0"
                val versionName = getVersionName(this)
                // Here the comparison is by version name, and the boolean from versionCompare is
                // used directly as hasNewVersion.
                hasNewVersion = UpdateAppManager.util.versionCompare(versionName, version)
            }
        }
        if (success && hasNewVersion) {
            val updateView = XPopup.Builder(this)
                .asCustom(UpdateView(this, netVersionModel)) as UpdateView
            // Confirming in the popup is handled by NetVersionSureCallback, which receives this
            // activity and the same reply.
            updateView.setResultCallBack(NetVersionSureCallback(this, netVersionModel))
            updateView.show()
        }
    }

    /**
     * Returns 0 for a null context or a package that cannot be found. In the numeric check, 0
     * makes any positive server version count as newer.
     */
    private fun getVersionCode(context: Context?): Int {
        if (context == null) {
            return 0
        }
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

    /**
     * Falls back to "1.0" for a null context or a package that cannot be found, so the name
     * comparison always gets a string.
     */
    fun getVersionName(context: Context?): String {
        if (context == null) {
            return "1.0"
        }
        var versionName: String
        try {
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = "1.0"
        }
        return versionName
    }

    /**
     * 定位
     */
    private fun startLocate() {
        //停止定位
        locationClient?.stopLocation()
        // Any earlier client is stopped and destroyed, and its marker removed, before a new one is
        // built. Tapping locate again therefore never leaves two clients sending fixes.
        locationClient?.onDestroy()
        //删除定位marker
        locationMarker?.remove()
        locationMarker = null

        loadingPopup = XPopup.Builder(this).asLoading("正在加载...")
            .bindLayout(R.layout.layout_loading)
            .show()
        //初始化定位
        locationClient = AMapLocationClient(getApplicationContext())
        //设置定位回调监听
        locationClient?.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                location?.let {
                    // The loading popup closes on the first callback, whatever its error code.
                    // Only errorCode 0 goes on to place the marker.
                    loadingPopup?.dismiss()
                    if (it.errorCode == 0) {
                        val latitude = it.latitude
                        val longitude = it.longitude
                        Log.i("bearing", it.bearing.toString())
                        //创建Marker
                        val latLng = LatLng(latitude, longitude)
                        // The first fix creates the marker and zooms to level 12 on it. Later
                        // fixes, every 2000 ms, only move the marker and leave the camera where
                        // the user put it.
                        if (locationMarker == null) {
                            val mMarkOption = MarkerOptions()
                            mMarkOption.icon(
                                BitmapDescriptorFactory
                                    .fromResource(R.mipmap.cur_location)
                            )
                            mMarkOption.position(latLng)
                            locationMarker = mAMap?.addMarker(mMarkOption)
                            // The helper is given the current marker so that it works on the
                            // marker that is now on the map.
                            if (sensorEventHelper != null) {
                                sensorEventHelper?.setCurrentMarker(locationMarker)
                            }
                            mAMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))
                        } else {
                            locationMarker!!.setPosition(latLng)
                            if (sensorEventHelper != null) {
                                sensorEventHelper?.setCurrentMarker(locationMarker)
                            }
                        }
                    }
                }
            }
        })

        //初始化定位参数
        val option = AMapLocationClientOption()
        //不开启单次定位，true：开启单次定位；false：持续定位
        option.setOnceLocation(false)
        //间隔多久定位一次
        option.interval = 2000
        //是否开启定位缓存机制
        option.isLocationCacheEnable = false
        //给定位客户端对象设置定位参数
        locationClient?.setLocationOption(option)
        //启动定位
        locationClient?.startLocation()

        // The helper is created only once but registered on every call. onDestroy unregisters it.
        if (sensorEventHelper == null) {
            sensorEventHelper = SensorEventHelper(this)
        }

        sensorEventHelper!!.registerSensorListener()

    }

    /**
     * Starts replay only when no timer exists, so repeated calls cannot run two timers. The first
     * tick comes after 10 ms, then one tick every TIME_INTERVAL.
     */
    internal fun play() {
        //2.另开定时器播放
        if (timer == null) {
            timer = Timer()
            if (timerTask == null) {
                timerTask = TrailTask()
            }
            //每隔1s播放一个点
            timer!!.schedule(timerTask, 10, TIME_INTERVAL)
        }
    }

    /**
     * Both fields are set to null after cancelling. A cancelled TimerTask or Timer cannot be
     * scheduled again, so the next play() must build new ones.
     */
    internal fun cancelPlay() {
        if (timerTask != null) {
            timerTask?.cancel()
            timerTask = null
        }

        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * This is the main-thread handler used to get back from the Timer thread.
     */
    internal val mHandler: Handler by lazy(HandlerFactory)

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val data = msg?.obj as Data

            addWaveAnimation(data)
        }
    }

    internal val geocodeSearch: GeocodeSearch by lazy {
        GeocodeSearch(this)
    }

    val infoWindowAdapter = object : AMap.InfoWindowAdapter {
        override fun getInfoWindow(marker: Marker?): View? {
            return mInfoWindowView
        }

        override fun getInfoContents(marker: Marker?): View? {
            return null
        }
    }

    /**
     * Created on first access, which is attachView in onCreate.
     */
    private val mPresenter: MonitorPresenter by lazy(PresenterFactory)

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    internal val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    /**
     * Returning from another screen resets the map and reloads the status. Both theme-dependent
     * settings from onCreate and initAMap are applied again, so they follow the current
     * isWhiteTheme.
     */
    override fun onRestart() {
        super.onRestart()
        ImmersionBar.with(this)
            .reset()
            .statusBarDarkFont(isWhiteTheme)
            .init()
        resetView()
        //设置模式样式
        val styleDataPath = MapUtils.setMapCustomFile(this, "style.data")
        val styleExtraPath = MapUtils.setMapCustomFile(this, "style_extra.data")
        val mapCustomStyleOptions = CustomMapStyleOptions()
        mapCustomStyleOptions.setStyleDataPath(styleDataPath)
        mapCustomStyleOptions.setStyleExtraPath(styleExtraPath)
        mapCustomStyleOptions.isEnable = !isWhiteTheme
        mAMap?.setCustomMapStyle(mapCustomStyleOptions)

    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    /**
     * Events are delivered on the main thread. This only sets the unread-alarm flag and does not
     * change the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceive(event: AlarmMessageEvent) {
        mHasUnreadAlarmMessage = true
    }

    override fun onDestroy() {
        super.onDestroy()

        // Replay, polling, location updates, sensors and both ring animators are all stopped
        // before the map view is destroyed. No timer or callback is left to touch the map after
        // that.
        EventBus.getDefault().unregister(this)
        cancelPlay()
        stopLoopToGetVehicles()
        locationClient?.onDestroy()
        sensorEventHelper?.unRegisterSensorListener()
        valueAnimator?.cancel()
        mCircleAnimator?.cancel()
        mapView?.onDestroy()
        mPresenter.detachView()
    }

    private var mapView: MapView? = null
    /**
     * Replay starts paused. TrailTask reads this flag on the timer thread, and the main thread
     * writes it.
     */
    internal var isPause = true

    internal var loopCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * The old composite is disposed and replaced rather than cleared, because a disposed
     * CompositeDisposable immediately disposes anything added to it later. This also means only
     * one polling loop is ever active. interval(0, 5, SECONDS) fires once at once and then every 5
     * seconds; LoopVehicleSubscriber asks for the status and draws it on the main thread, without
     * restarting the loop.
     */
    private fun startLoopToGetVehicles() {
        //1.停掉上一个任务
        loopCompositeDisposable.dispose()

        //2.开启定时任务
        loopCompositeDisposable = CompositeDisposable()

        val disposable = Observable.interval(0, 5, TimeUnit.SECONDS)
            .subscribe(LoopVehicleSubscriber(this))
        loopCompositeDisposable.add(disposable)
    }

    /**
     * Disposing makes the composite unusable. Polling can only resume through
     * startLoopToGetVehicles, which builds a new one.
     */
    internal fun stopLoopToGetVehicles() {
        loopCompositeDisposable.dispose()
    }

    /**
     * Rings for replay alarm points. They are separate from mCircleList, and each ring function
     * clears only its own list.
     */
    private val circleList = ArrayList<Circle>()
    /**
     * Draws five rings around a replay point. The starting radii accumulate: 50, 100, 200, 350 and
     * 550. The animator then sets each ring to cc * 50 + 50 + aa. At aa = 0 that gives 50, 100,
     * 150, 200 and 250, and at aa = 50 it gives 100 to 300.
     */
    private fun addWaveAnimation(latLng: LatLng) {
        removeCircleWave()
        val defaultInterval:Double = 50.0
        var radius: Double = defaultInterval
        for (cc in 0..4) {
            radius += cc * defaultInterval

            val circle = CircleBuilder.addCircle(latLng, radius, mAMap)
            circleList.add(circle)
        }

        //无限循环从0～50，在AnimatorUpdateListener中设置半径变化和透明值变化
        valueAnimator = AnimatorUtil.getValueAnimator(0, defaultInterval.toInt(), ValueAnimator.AnimatorUpdateListener {
            val aa = it.animatedValue as Int
            for (cc in circleList.indices) {
                val circleCc = circleList[cc]
                circleCc.setRadius(cc * defaultInterval + defaultInterval + aa)

                // The alpha rises as aa * 8, reaching 192 at aa = 24. From aa = 25 it follows 200
                // - aa * 4: 100 at aa = 25, down to 0 at aa = 50.
                val alpha = if (aa < defaultInterval/2) {
                    aa * 8
                } else {
                    200 - aa * 4
                }
                if (circleCc.fillColor != CircleBuilder.getStrokeColor(alpha)) {
                    circleCc.strokeColor = CircleBuilder.getStrokeColor(alpha)
                }
            }
        })
    }

    private fun removeCircleWave() {
        valueAnimator?.cancel()
        for (i in circleList.indices) {
            circleList[i].remove()
        }
        circleList.clear()
    }

    /**
     * Shared by addWaveAnimation(Data) and its animator. Both are reset to 20 pixels converted
     * into map units at the current zoom.
     */
    var radius: Double = 20.0
    var jianju: Double = 20.0
    private val mCircleList :ArrayList<Circle> = ArrayList()

    /**
     * 创建点的动画扩散效果
     */
    private fun addWaveAnimation(bean: Data) {

        if (mAMap != null) {
            // scalePerPixel * 20 turns 20 screen pixels into map units. If scalePerPixel is 3, the
            // rings start at 60, 120, 180, 240 and 300.
            radius = mAMap!!.scalePerPixel * 20.toDouble()
            jianju = mAMap!!.scalePerPixel * 20.toDouble()
        }

        val lat = bean.point.lat
        val lng = bean.point.lng
        //创建经纬度
        val latLng = LatLng(lat.toDouble(), lng.toDouble())
        if (mCircleAnimator != null) {
            mCircleAnimator?.cancel()
        }
        //循环移除圆
        if (mCircleList.isNotEmpty()) {
            mCircleList.forEach {
                it?.remove()
            }
            mCircleList.clear()
        }
        //添加波纹动画
        if (bean.alarmStatus == 1) {
            //初始化创建圆并循环添加加入集合
            for (cc in 0..4) {
                val beanCircle = CircleBuilder.addCircle(latLng, radius + jianju * cc, mAMap)
                mCircleList.add(beanCircle)
            }
            //无限循环从0～50，在AnimatorUpdateListener中设置半径变化和透明值变化
            mCircleAnimator = AnimatorUtil.getValueAnimator(0, 50, ValueAnimator.AnimatorUpdateListener {
                val aa = it.animatedValue as Int
                for (cc in mCircleList.indices) {
                    if (mAMap != null) {
                        // Recomputed on every frame, so the rings keep the same on-screen spacing
                        // while the user zooms.
                        radius = mAMap!!.scalePerPixel * 20.toDouble()
                        jianju = mAMap!!.scalePerPixel * 20.toDouble()
                    }
                    val myRadius = this.radius + jianju * cc
                    val circleCc = mCircleList[cc]
                    circleCc?.run {
                        // The animated offset aa is added in map units and is not scaled, so the
                        // ring growth looks larger on screen when zoomed in.
                        setRadius(myRadius + aa)
                    }
                    // Same alpha curve as the replay rings: aa * 8 up to aa = 24, then 200 - aa *
                    // 4, ending at 0 when aa is 50.
                    val alpha = if (aa < 25) {
                        aa * 8
                    } else {
                        200 - aa * 4
                    }
                    if (circleCc?.fillColor != CircleBuilder.getStrokeColor(alpha)) {
                        circleCc?.strokeColor = CircleBuilder.getStrokeColor(alpha)
                    }
                }
            })
        }
    }
}

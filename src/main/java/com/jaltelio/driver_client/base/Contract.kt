/*
 * Groups view and presenter interface pairs for each screen: login, the personal page, vehicle
 * monitoring and vehicle alarms. Each presenter exposes request methods, and its matching view
 * receives the loaded model through a show method. The login and personal views also receive an
 * error message with a code. Requests that need parameters take them as a string-to-string
 * HashMap.
 */
package com.jaltelio.driver_client.base

import com.jaltelio.driver_client.base.view.IView
import com.jaltelio.driver_client.model.LoginModel
import com.jaltelio.driver_client.model.NetVersionModel
import com.jaltelio.driver_client.model.TrackModel
import com.jaltelio.driver_client.model.VehicleAlarmModel
import com.jaltelio.driver_client.model.VehicleInfoModel
import com.jaltelio.driver_client.model.VehicleStatusModel
import java.util.HashMap

interface Contract {

    //登录
    interface LoginView : IView {
        fun showLoginResult(loginModel: LoginModel)
        fun showError(msg: String, errorCode: Int)
    }
    interface LoginPresenter {
        fun login(map: HashMap<String, String>)
    }

    //我的
    interface PersonView : IView {
        fun showNetVersion(netVersionModel: NetVersionModel)
        fun showError(msg: String, errorCode: Int)
    }
    interface PersonPresenter {
        fun getNetVersion()
    }

    //监控
    interface MonitorView: IView {
        fun showVehicleInfo(vehicleInfoModel: VehicleInfoModel)
        fun showVehicleStatus(vehicleStatusModel: VehicleStatusModel)
        fun showNetVersion(netVersionModel: NetVersionModel)
        fun showVehicleTrack(trackModel: TrackModel)
    }
    /**
     * The four getters pair one-to-one with MonitorView's four show methods.
     */
    interface MonitorPresenter {
        fun getVehicleInfo()
        fun getVehicleStatus()
        fun getNetVersion()
        /**
         * The caller builds the string-to-string map that carries the query parameters for the
         * track request.
         */
        fun getVehicleTrack(map: HashMap<String, String>)
    }

    //车辆报警
    interface VehicleAlarmView: IView {
        fun showVehicleAlarmList(vehicleAlarmModel: VehicleAlarmModel)
    }
    interface VehicleAlarmPresenter {
        fun getVehicleAlarmList(map: HashMap<String, String>)
    }
}

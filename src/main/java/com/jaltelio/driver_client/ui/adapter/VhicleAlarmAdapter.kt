/*
 * Binds each vehicle alarm record into one list row. convert turns the record's type code into a
 * fixed alarm label, then copies the begin time, speed, duration and address into their text
 * views.
 */
package com.jaltelio.driver_client.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.model.VehicleAlarmModel.DataBean.RecordsBean

class VhicleAlarmAdapter(layoutResId: Int, data: MutableList<RecordsBean>) : BaseQuickAdapter<RecordsBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Every view call goes through ?., so a null helper skips all bindings for the row.
     */
    override fun convert(helper: BaseViewHolder?, item: RecordsBean?) {
        // Only codes "1" to "5" have a label; any other code, like a null type, leaves tv_type
        // blank.
        helper?.setText(R.id.tv_type, "")
        if (item?.type != null) {
            when (item.type) {
                "1" -> {
                    helper?.setText(R.id.tv_type, "超速报警")
                }
                "2" -> {
                    helper?.setText(R.id.tv_type, "闯禁行报警")
                }
                "3" -> {
                    helper?.setText(R.id.tv_type, "洒料报警")
                }
                "4" -> {
                    helper?.setText(R.id.tv_type, "偷料报警")
                }
                "5" -> {
                    helper?.setText(R.id.tv_type, "偏离路线报警")
                }
            }
        }

        helper?.setText(R.id.tv_time, item?.beginTime)
        // The template turns a null overSpeed into text, so the row then shows "nullKM/H"; a value
        // of 60 shows "60KM/H".
        helper?.setText(R.id.tv_speed, "${item?.overSpeed}KM/H")
        helper?.setText(R.id.tv_duration, item?.duration)
        helper?.setText(R.id.tv_address, item?.address)


    }

}

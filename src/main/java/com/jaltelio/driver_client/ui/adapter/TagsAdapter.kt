package com.jaltelio.driver_client.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jaltelio.driver_client.R

/**
 * The quick time ranges ("2h" … "昨天") under the trail's start and end times.
 */
class TagsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tags, ArrayList<String>()) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.tv_tag, item)
    }
}

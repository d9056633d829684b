/*
 * Shows QueryToolsResponse items as item_tool rows, each writing only the item's name into
 * tv_tool_name; this adapter sets no click handling of its own.
 */
package com.torsavio.module.business.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.business.R

/** The home screen's tools, by name. */
class ToolsAdapter : BaseQuickAdapter<QueryToolsResponse, BaseViewHolder>(R.layout.item_tool) {
    override fun convert(holder: BaseViewHolder, item: QueryToolsResponse) {
        holder.setText(R.id.tv_tool_name, item.name)
    }
}

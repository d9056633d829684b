/*
 * Wraps the panel view over the order map. The click and toggle listeners are set once in init and
 * forward to a single ViewStateListener; the update methods write order and route text into the
 * panel. Clicks before setListener are dropped, since the listener is still null. refresh and
 * onNavStarted swap the start-nav button and the in-nav call button.
 */
package com.dorrenor.ordermodule.presenter.operate

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.dorrenor.ordermodule.R
import com.torsavio.module.basecommon.response.order.OrderDetail

/** The panel over the order map: its buttons report their clicks, its lines show the order and the route. */
class ViewStateControl(private val context: Context, private val root: View) {
    private var listener: ViewStateListener? = null
    /**
     * Looked up once, since refresh and onNavStarted toggle both views each time.
     */
    private val startNav = root.findViewById<View>(R.id.rl_start_nav)
    private val callInNav = root.findViewById<View>(R.id.iv_call_fll_nav)

    init {
        // All six views report through onViewClick, and the listener tells them apart by the view
        // passed in.
        listOf(R.id.iv_call, R.id.iv_call_fll_nav, R.id.tv_menu, R.id.gps_point, R.id.toggle_traffic, R.id.rl_start_nav).forEach {
            root.findViewById<View>(it).setOnClickListener { view -> listener?.onViewClick(view) }
        }
        // Unchecked is type 1, checked type 2.
        listOf(R.id.toggle_road_type, R.id.toggle_bridge).forEach {
            root.findViewById<CompoundButton>(it).setOnCheckedChangeListener { view, checked ->
                listener?.onRoadOptionChanged(view, if (checked) 2 else 1)
            }
        }
    }

    fun setListener(listener: ViewStateListener) {
        this.listener = listener
    }

    fun updateRouteInfo(info: String) {
        root.findViewById<TextView>(R.id.tv_route_info).text = info
    }

    fun bindOrderDetail(orderDetail: OrderDetail) {
        // A missing status or order number prints as empty, and a missing distance prints "--".
        root.findViewById<TextView>(R.id.tv_order_info).text = context.getString(R.string.str_order_map_info,
            orderDetail.orderStatusShow ?: "", orderDetail.orderNo ?: "", orderDetail.predictDistance ?: "--")
    }

    /** The overview button shows while the map follows the car. */
    fun setOverall(overall: Boolean) {
        root.findViewById<View>(R.id.gps_point).visibility = if (overall) View.GONE else View.VISIBLE
    }

    fun refresh() {
        startNav.visibility = View.VISIBLE
        // refresh restores the state before navigation: start-nav shows and the in-nav call button
        // is hidden. onNavStarted does the reverse.
        callInNav.visibility = View.GONE
    }

    fun onNavStarted() {
        startNav.visibility = View.GONE
        callInNav.visibility = View.VISIBLE
    }

    interface ViewStateListener {
        fun onViewClick(view: View)

        fun onRoadOptionChanged(view: View, type: Int)
    }
}

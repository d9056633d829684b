/*
 * Shows one home card as a single text view, chosen by the "position" argument that newInstance
 * sets. refresh reads SessionStateCache each time it runs, so MainCardView can update the text
 * without recreating the fragment; it also runs once when the view is created. Only position 1
 * gets OrderInServiceClickListener.
 */
package com.torsavio.module.business.ui.activity.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bralevex.library.Refreshable
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.entity.UserEntity
import com.torsavio.module.business.presenters.OrderInServiceClickListener

/** One home card: the driver's work status (page 0) or the order in service (page 1, a tap opens it). */
class MainCardFragment : Fragment(), Refreshable {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setPadding(32, 32, 32, 32) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener looks up the order itself at tap time, so adding it while no order exists
        // still works once one arrives.
        if (requireArguments().getInt("position") == 1) view.setOnClickListener(OrderInServiceClickListener())
        refresh()
    }

    override fun refresh() {
        val cache = SessionStateCache.instance
        (view as? TextView)?.text = if (requireArguments().getInt("position") == 0) {
            // Any status other than ONLINE and ON_SERVICE, including null, reads as "未出车".
            when (cache.workStatus) {
                UserEntity.WorkStatus.ONLINE -> "已出车，听单中"
                UserEntity.WorkStatus.ON_SERVICE -> "服务中"
                else -> "未出车"
            }
        } else {
            // Any position other than 0 lands here: an order numbered 123 shows "进行中订单 123", and
            // no order shows "暂无进行中订单".
            cache.getOrder()?.let { "进行中订单 " + it.orderNo } ?: "暂无进行中订单"
        }
    }

    companion object {
        /**
         * The position travels in the arguments bundle, so the system keeps it when it recreates
         * the fragment.
         */
        fun newInstance(position: Int) = MainCardFragment().apply { arguments = Bundle().apply { putInt("position", position) } }
    }
}

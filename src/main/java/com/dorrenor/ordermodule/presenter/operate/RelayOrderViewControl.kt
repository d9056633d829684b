/*
 * A singleton that shows the relay order hint on the bound activity's text view and announces the
 * first relay order by speech. The activity and the view are held through weak references, so the
 * singleton does not keep a closed screen alive; when either reference is cleared, showHint does
 * nothing.
 */
package com.dorrenor.ordermodule.presenter.operate

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.torsavio.module.basecommon.event.RelayOrderEvent
import com.torsavio.module.basecommon.event.RelayOrderUpdateEvent
import com.torsavio.module.basecommon.response.order.OrderDetail
import java.lang.ref.WeakReference

/** The relay order, taken while this one is in service: its hint on the screen in front. */
class RelayOrderViewControl private constructor() {
    /** A relay order was taken and announced. */
    var relayFlag = false
    private var activity: WeakReference<Activity>? = null
    private var hintView: WeakReference<TextView>? = null

    fun bindActivity(activity: Activity?) {
        this.activity = activity?.let { WeakReference(it) }
    }

    fun attachHintView(view: TextView) {
        hintView = WeakReference(view)
    }

    fun onRelayOrderEvent(event: RelayOrderEvent) {
        showHint("接力单：${event.startAddr ?: ""}，本单结束后前往接驾")
        // Speaks only for the first relay event until a cancellation resets the flag; later events
        // only update the hint.
        if (!relayFlag) SpeechManager.speak("接力单接单成功，请关注后续行程", Scene.Application, 30)
        relayFlag = true
    }

    /** A cancelled relay order takes its hint away. */
    fun onRelayOrderUpdate(event: RelayOrderUpdateEvent, order: OrderDetail?) {
        // Ignores updates for the order in service itself and any status other than 9.
        if (event.orderNo == order?.orderNo || event.orderStatus != 9) return
        relayFlag = false
        showHint(null)
    }

    private fun showHint(text: String?) {
        // Runs on the UI thread so that events from any thread can change the view.
        activity?.get()?.runOnUiThread {
            hintView?.get()?.apply {
                this.text = text
                visibility = if (text == null) View.GONE else View.VISIBLE
            }
        }
    }

    companion object {
        val instance by lazy { RelayOrderViewControl() }
    }
}

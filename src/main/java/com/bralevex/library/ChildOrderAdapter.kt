/*
 * Binds each ChildrenOrder row to its label, subtitle, visibility flags, status dot and a
 * CustomMaterialCheckBox whose icon reflects both enable and filterEnable. A user click writes the
 * new state back into item.enable and then fires callback, so the owner can react to the changed
 * list. Mixed-dispatch orders need confirmation in MixedScheduleBottomDialog before they are
 * enabled. A touch on a checkbox that is not allowed to change instead opens a hint in one bottom
 * dialog, which is created on first use and reused after that.
 */
package com.bralevex.library

import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavio.module.basecommon.entity.ChildrenOrder
import com.dorrenor.module.personmodule.R
import com.dorrenor.module.personmodule.view.CustomMaterialCheckBox
import com.dorrenor.module.personmodule.view.MixedScheduleBottomDialog
import com.dorrenor.widget.dialog.BottomDialog
import com.bralevex.library.baselibrary.base.adapter.BaseAdapter
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene

class ChildOrderAdapter :
    BaseAdapter<ChildrenOrder, BaseViewHolder>(R.layout.item_mode_set_child) {

    init {
        // Registers these two views for the base adapter's child click dispatch; the actual clicks
        // are handled by whoever listens on the adapter.
        addChildClickViewIds(R.id.way_layout, R.id.trip_img)
    }


    /**
     * Invoked only after a user click has changed item.enable; a declined mixed-dispatch
     * confirmation does not invoke it.
     */
    var callback: (() -> Unit)? = null
    /**
     * Built on the first hint and kept for the adapter's lifetime; each later hint only swaps its
     * text.
     */
    private var bottomDialog: BottomDialog? = null

    private fun showModeHint(
        view: CompoundButton? = null,
        text: String,
        speakText: String? = null
    ) {
        if (view?.isChecked == true) {
            return
        }
        // 30 is passed through to SpeechManager unchanged.
        speakText?.let {
            SpeechManager.speak(speakText, Scene.Application, 30)
        }
        // The layout is inflated and the OK button is wired only once, so repeated hints do not
        // stack listeners.
        if (null == bottomDialog) {
            bottomDialog = BottomDialog(context)
            bottomDialog?.setCanceledOnTouchOutside(false)
            val contentView =
                LayoutInflater.from(context).inflate(R.layout.layout_mode_setting_hint, null)
            contentView.findViewById<View>(R.id.btn_ok).setOnSingleClick {
                bottomDialog?.dismiss()
            }
            bottomDialog?.setDialogView(contentView)
        }
        // Runs on every call so that the reused dialog shows the current message, not the first
        // one.
        bottomDialog?.getDialogView()?.findViewById<TextView>(R.id.tv_mode_setting_hint)?.text = text

        bottomDialog?.show()
    }

    override fun convert(holder: BaseViewHolder, item: ChildrenOrder) {
        holder.setText(
            R.id.child_order_tv,
            item.orderTypeShow
        )

        holder.setText(
            R.id.flag_tv,
            item.subContent
        )


        val customMaterialCheckBox =
            holder.getView<CustomMaterialCheckBox>(R.id.switch_child_order_tv)
        // Only an explicit false hides these views; null keeps them visible.
        holder.setGone(R.id.switch_child_order_tv, item.displayable == false)
        holder.setGone(R.id.child_order_tv, item.displayable == false)

        // Needs both flags to be exactly true, so displayable = null hides this layout while the
        // switch above stays visible.
        holder.setGone(
            R.id.way_layout,
            item.showChildren != true || item.displayable != true
        )

        // setVisible keeps the view's space when hidden, unlike the setGone calls above.
        holder.setVisible(
            R.id.trip_img,
            item.showTrip()
        )

        holder.setBackgroundResource(
            R.id.status_view,
            if (item.configModified == true) {
                R.drawable.shape_green_circle
            } else {
                R.drawable.shape_red2_circle
            }
        )
        customMaterialCheckBox.isChecked = item.enable == true
        // enable true with filterEnable true gives ic_box_checked, enable true with filterEnable
        // false or null gives ic_box_dischecked, and any other enable gives ic_box_unchecked.
        val drawable = when (item.enable == true) {
            true -> {
                if (item.filterEnable == true) R.drawable.ic_box_checked else R.drawable.ic_box_dischecked
            }
            false -> {
                R.drawable.ic_box_unchecked
            }
        }

        customMaterialCheckBox.buttonDrawable =
            ContextCompat.getDrawable(context, drawable)
        customMaterialCheckBox.isActivated = item.modifiable == true

        customMaterialCheckBox.setTouchDisabled {
            // A filter that is explicitly off takes priority; otherwise nonModifiableReason is
            // used, falling back to a message built from orderTypeShow.
            val text = if (item.filterEnable == false) {
                "${item.filterOrderTypeShow}未开启"
            } else {
                item.nonModifiableReason ?: ("${item.orderTypeShow}不支持修改")
            }
            showModeHint(text = text)
        }
        // Set again on every bind, which replaces the listener of a recycled view so that it
        // captures the current item.
        customMaterialCheckBox.setOnClickListener {
            if (item.orderType == "MIXED_DISPATCH_ORDER") {
                if (customMaterialCheckBox.isChecked) {
                    // By the time this runs the click has already flipped isChecked; a negative
                    // answer reverts both the model and the checkbox and skips callback.
                    MixedScheduleBottomDialog(context) {
                        if (it) {
                            item.enable = true
                            callback?.invoke()
                        } else {
                            item.enable = false
                            customMaterialCheckBox.isChecked = false
                        }
                    }.show()
                } else {
                    item.enable = false
                    callback?.invoke()
                }
            } else {
                // The checkbox state after the click is taken as the new model value.
                item.enable = customMaterialCheckBox.isChecked
                callback?.invoke()
            }
        }
    }
}

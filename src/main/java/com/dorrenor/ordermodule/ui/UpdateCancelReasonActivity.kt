/*
 * Lets the driver choose why an order was cancelled and submit it. start passes the order number
 * as the "orderNo" extra; initView adds one radio button per entry of the cancel_reasons array,
 * and the submit click sends the order number and the checked reason through the API taken from
 * Koin. The first of the three callbacks opens the main screen and finishes this one; the other
 * two toast the message they receive.
 */
package com.dorrenor.ordermodule.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.dorrenor.ordermodule.R
import com.dorrenor.widget.toast.ToastHelper
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.get

/** After an ordinary cancel the driver picks why; the reason is sent, then home. */
class UpdateCancelReasonActivity : BaseKoinActivity() {
    private val reasons get() = findViewById<RadioGroup>(R.id.rg_reasons)

    override fun getLayoutId() = R.layout.activity_update_cancel_reason

    override fun getBarTitle() = getString(R.string.str_cancel_reason)

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {
        // RadioGroup gives each added button that has no id a generated one, which
        // checkedRadioButtonId later returns.
        resources.getStringArray(R.array.cancel_reasons).forEach { reasons.addView(RadioButton(this).apply { text = it }) }
    }

    override fun registerListener() {
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            // With nothing checked the id is -1, the lookup gives null, and the click only toasts
            // the screen's title text and returns.
            val reason = reasons.findViewById<RadioButton>(reasons.checkedRadioButtonId)?.text
                ?: return@setOnClickListener ToastHelper.show(getString(R.string.str_cancel_reason))
            LxHttpUtil.exec(get<LxApi>().cancelReason(mapOf("orderNo" to intent.getStringExtra("orderNo"), "reason" to reason.toString())),
                this, true, {
                    JumpUtil.gotoMainActivity()
                    finish()
                }, { ToastHelper.show(it.msg) }, { ToastHelper.show(it.msg) })
        }
    }

    companion object {
        fun start(context: Activity, orderNo: String?) =
            context.startActivity(Intent(context, UpdateCancelReasonActivity::class.java).putExtra("orderNo", orderNo))
    }
}

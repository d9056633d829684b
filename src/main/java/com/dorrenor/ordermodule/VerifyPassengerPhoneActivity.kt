/*
 * Verifies the passenger by the phone digits typed in, then shows the health check dialog and
 * reports the pick-up with its result. The verify button sends the order number and the typed
 * text. On success HealthCheckDialog opens with the server time as text, and either answer calls
 * pickUp: with the temperature and picture path, or with both null when denied. A successful
 * pick-up dismisses the dialog, sets RESULT_OK and finishes, which the caller receives through
 * startActivityForResult.
 */
package com.dorrenor.ordermodule

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.bralevex.library.OrderApi
import com.bralevex.library.baselibrary.http.HttpResult
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.http.util.VenusTimeManager
import com.dorrenor.ordermodule.dialog.HealthCheckDialog
import com.dorrenor.widget.toast.ToastHelper
import com.torsavio.module.basecommon.base.BaseKoinActivity
import io.reactivex.Single
import org.koin.android.ext.android.get

/** The passenger's phone tail is checked against the order, then the health check, then the pick-up. */
class VerifyPassengerPhoneActivity : BaseKoinActivity() {
    /**
     * Built on first use, at the first click, not while the activity is constructed.
     */
    private val orderApi by lazy { OrderApi(get()) }
    /**
     * Lazy because the intent is not yet available while the activity object is constructed. It is
     * null when the extra is missing, and the dialog then gets "".
     */
    private val orderNo by lazy { intent.getStringExtra("orderNo") }
    /**
     * Kept so the dialog can be dismissed once the pick-up succeeds.
     */
    private var healthDialog: Dialog? = null

    override fun getLayoutId() = R.layout.activity_verify_passenger_phone

    override fun getBarTitle() = getString(R.string.str_verify_passenger_phone)

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {
        // Only passengerName is read; the orderBelongTime extra that launch puts is never read in
        // this class.
        findViewById<TextView>(R.id.tv_passenger).text = intent.getStringExtra("passengerName")
    }

    override fun registerListener() {
        findViewById<TextView>(R.id.btn_verify).setOnClickListener {
            call(orderApi.verifyPassengerPhone(orderNo, findViewById<EditText>(R.id.et_phone_tail).text.toString())) {
                healthDialog = HealthCheckDialog.show(this, orderNo ?: "", object : HealthCheckDialog.ResultCallback {
                    override fun onDenied() = pickUp(null, null)

                    override fun onConfirmed(temperature: Double, picturePath: String) = pickUp(temperature, picturePath)
                }, VenusTimeManager.INSTANCE.serverTime.toString())
            }
        }
    }

    private fun pickUp(temperature: Double?, picturePath: String?) = call(orderApi.pickUp(orderNo, temperature, picturePath)) {
        healthDialog?.dismiss()
        setResult(RESULT_OK)
        finish()
    }

    private fun call(request: Single<HttpResult<Any?>>, onSuccess: () -> Unit) =
        LxHttpUtil.exec(request, this, true, { onSuccess() }, { ToastHelper.show(it.msg) }, { ToastHelper.show(it.msg) })

    companion object {
        fun launch(activity: Activity, orderBelongTime: String?, passengerName: String?, orderNo: String?, requestCode: Int) =
            activity.startActivityForResult(Intent(activity, VerifyPassengerPhoneActivity::class.java)
                .putExtra("orderBelongTime", orderBelongTime).putExtra("passengerName", passengerName)
                .putExtra("orderNo", orderNo), requestCode)
    }
}

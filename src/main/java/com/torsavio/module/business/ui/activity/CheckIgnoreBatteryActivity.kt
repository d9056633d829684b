package com.torsavio.module.business.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity

/** Asks the system to leave the app out of battery optimisation, so work goes on in the background. */
class CheckIgnoreBatteryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
        finish()
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, CheckIgnoreBatteryActivity::class.java))
    }
}

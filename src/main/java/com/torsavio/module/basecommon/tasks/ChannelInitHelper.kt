package com.torsavio.module.basecommon.tasks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** The notification channel of order messages, made before an order screen shows. */
object ChannelInitHelper {
    fun init(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        context.getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel("order", "订单消息", NotificationManager.IMPORTANCE_HIGH))
    }
}

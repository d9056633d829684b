package com.torsavio.module.business.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.torsavio.module.basecommon.response.driver.AdsResponse

/** The advertisements pop-up: tapping an advertisement opens its page; "关闭" closes. */
class AdvertisementsDialog(activity: Activity, ads: List<AdsResponse.Ad>) : Dialog(activity) {
    init {
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        (ads.map { it.title to it.linkUrl } + ("关闭" to null)).forEach { (title, link) ->
            content.addView(TextView(activity).apply {
                text = title
                setPadding(48, 32, 48, 32)
                setOnClickListener {
                    dismiss()
                    link?.let { JumpUtil.gotoWebview(it) }
                }
            })
        }
        setContentView(content)
    }
}

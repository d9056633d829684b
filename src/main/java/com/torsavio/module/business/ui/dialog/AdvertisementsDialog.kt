/*
 * Builds the pop-up's view in code as a vertical column of padded TextViews, one per ad and then a
 * close row, each given an AdvertisementsDialogItemClickListener holding this dialog and that
 * row's link.
 */
package com.torsavio.module.business.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import com.torsavio.module.basecommon.response.driver.AdsResponse

/** The advertisements pop-up: tapping an advertisement opens its page; "关闭" closes. */
class AdvertisementsDialog(activity: Activity, ads: List<AdsResponse.Ad>) : Dialog(activity) {
    init {
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // Adding ("关闭" to null) puts the close row last with a null link, which the listener
        // treats as close only; two ads give three rows.
        for ((title, link) in ads.map { it.title to it.linkUrl } + ("关闭" to null)) {
            val item = TextView(activity)
            item.text = title
            item.setPadding(48, 32, 48, 32)
            item.setOnClickListener(AdvertisementsDialogItemClickListener(this, link))
            content.addView(item)
        }
        setContentView(content)
    }
}

/*
 * Fills the home banner with one text entry per advertisement. Each entry gets zero width and
 * weight 1, so all entries share the space equally, and a tap opens the ad's link in the web view.
 */
package com.torsavio.module.business.ui.activity.main

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.torsavio.module.basecommon.response.driver.AdsResponse

/** The home screen's banner: one entry per advertisement, each opening its page. */
class MainBannerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun setData(response: AdsResponse) {
        // Clearing first lets setData run again with a new response without doubling the entries;
        // a null ad list leaves the banner empty.
        removeAllViews()
        response.adList?.forEach { ad ->
            addView(TextView(context).apply {
                text = ad.title
                setPadding(24, 24, 24, 24)
                // An ad without a link shows its title, but tapping it does nothing.
                setOnClickListener { ad.linkUrl?.let { JumpUtil.gotoWebview(it) } }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}

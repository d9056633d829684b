package com.torsavio.module.business.ui.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.driver.AdsResponse
import org.koin.core.context.GlobalContext

/**
 * The advertisement between the launcher and the home screen: the first advertisement, whose tap
 * opens its page over the home screen, and "跳过" for the home screen alone. With no advertisement
 * the home screen opens at once.
 */
class AdvertisementActivity : AppCompatActivity() {
    var ad: AdsResponse.Ad? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val skip = TextView(this)
        skip.text = "跳过"
        skip.setPadding(32, 32, 32, 32)
        skip.setOnClickListener(AdvertisementSkipClickListener(this))
        val title = TextView(this)
        title.setPadding(48, 48, 48, 48)
        title.setOnClickListener(AdvertisementOpenClickListener(this))
        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        content.addView(skip)
        content.addView(title)
        setContentView(content)
        LxHttpUtil.exec(GlobalContext.get().get<LxApi>().queryAds(), this, { ads ->
            ad = ads?.adList?.firstOrNull()
            ad?.let { title.text = it.title } ?: goHome()
        }, { goHome() }, { goHome() })
    }

    fun goHome() {
        JumpUtil.gotoMainActivity()
        finish()
    }
}

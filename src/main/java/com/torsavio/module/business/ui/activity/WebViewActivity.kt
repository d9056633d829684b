package com.torsavio.module.business.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Route
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.business.R

/**
 * A web page: r_url under the title r_title. With interface_name, the page's script gets this
 * screen under that name and may close it.
 */
@Route(path = "/app/webview")
class WebViewActivity : BaseKoinActivity() {

    override fun getLayoutId() = R.layout.activity_webview

    override fun getBarTitle() = intent.getStringExtra("r_title") ?: ""

    override fun initData(savedInstanceState: Bundle?) {}

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        val web = findViewById<WebView>(R.id.wv_content)
        web.settings.javaScriptEnabled = true
        intent.getStringExtra("interface_name")?.let { web.addJavascriptInterface(this, it) }
        web.loadUrl(intent.getStringExtra("r_url") ?: return)
    }

    override fun registerListener() {}

    @JavascriptInterface
    fun close() = runOnUiThread { finish() }
}

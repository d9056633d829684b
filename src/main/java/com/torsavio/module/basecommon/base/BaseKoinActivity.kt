/*
 * Wraps each screen's own layout in a shared shell and configures the status, navigation and title
 * bars from overridable hooks. onCreate inflates the subclass layout into fl_base_content, sets up
 * the bars, and then runs setupScreen, which subclasses may override to reorder the setup hooks.
 * One loading dialog is created lazily and dismissed in onDestroy.
 */
package com.torsavio.module.basecommon.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dorrenor.widget.dialog.loading.LoadingDialogHelper
import com.dorrenor.widget.view.CommonToolbar
import com.torsavio.module.basecommon.R

/**
 * The base of the app's screens: the layout from getLayoutId() under the title bar, the bar
 * colours, a loading dialog, then initData, initView, registerListener and dealIntent with the
 * launch intent.
 */
abstract class BaseKoinActivity : AppCompatActivity() {
    /**
     * Assigned in setupBars, so it is null until onCreate has run.
     */
    protected var mToolbar: CommonToolbar? = null
    /**
     * Built on the first showLoadingDialog call and reused afterwards.
     */
    private var loadingDialog: Dialog? = null

    val appContext: Context
        get() = applicationContext

    abstract fun getLayoutId(): Int

    abstract fun initData(savedInstanceState: Bundle?)

    abstract fun initView()

    abstract fun registerListener()

    open fun dealIntent(intent: Intent) {}

    /** A dark bar is the primary colour with white text and light status icons. */
    open fun isBarDarkMode(): Boolean = false

    open fun getBarTitle(): String = ""

    open fun getNavigationIcon(): Int? = null

    open fun getNavigationListener(): (() -> Unit)? = null

    open fun getMenuText(): String? = null

    open fun getMenuListener(): (() -> Unit)? = null

    /**
     * Depends on isBarDarkMode, so overriding that alone changes this default. The colour is not
     * used when isGradientStatusBar is true.
     */
    open fun statusBarColor(): Int = ContextCompat.getColor(this, if (isBarDarkMode()) R.color.colorPrimary else R.color.white)

    /**
     * Defaults to the window's current colour, so setupBars reassigns the same value unless a
     * subclass overrides this.
     */
    open fun navigationBarColor(): Int = window.navigationBarColor

    /** The layout reaches under a transparent status bar. */
    open fun isGradientStatusBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // Attaching to the root adds the subclass views right away. Views are therefore findable
        // by the time setupBars and setupScreen run.
        layoutInflater.inflate(getLayoutId(), findViewById<ViewGroup>(R.id.fl_base_content), true)
        setupBars()
        // Runs after setupBars, so the setup hooks already see mToolbar set.
        setupScreen(savedInstanceState)
    }

    protected open fun setupScreen(savedInstanceState: Bundle?) {
        initData(savedInstanceState)
        initView()
        registerListener()
        dealIntent(intent)
    }

    private fun setupBars() {
        val dark = isBarDarkMode()
        // Starts from the existing flags and only ORs more into them, so flags set earlier are
        // kept.
        var flags = window.decorView.systemUiVisibility
        if (isGradientStatusBar()) {
            window.statusBarColor = Color.TRANSPARENT
            // LAYOUT_FULLSCREEN together with LAYOUT_STABLE lets the content draw under the status
            // bar without relayout when the bars change.
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.statusBarColor = statusBarColor()
        }
        window.navigationBarColor = navigationBarColor()
        // The light-status-bar flag (dark icons) exists only from API 23. On older versions, or
        // with a dark bar, the flag is not added.
        if (!dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags

        mToolbar = findViewById<CommonToolbar>(R.id.common_toolbar).apply {
            setDarkMode(dark)
            setTitle(getBarTitle())
            setNavigation(getNavigationIcon(), getNavigationListener())
            setMenuText(getMenuText(), getMenuListener())
            // The toolbar is hidden only when the title is empty, there is no navigation icon and
            // there is no menu text, as on a screen that overrides none of those hooks.
            visibility = if (getBarTitle().isEmpty() && getNavigationIcon() == null && getMenuText() == null) View.GONE else View.VISIBLE
        }
    }

    /**
     * Builds and caches the dialog on the first call; later calls show that same instance again.
     */
    fun showLoadingDialog() {
        (loadingDialog ?: LoadingDialogHelper.loadingDialog(this, null).also { loadingDialog = it }).show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    fun closeActivity() {
        finish()
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy avoids leaving a showing dialog attached to the
        // destroyed window.
        dismissLoading()
        super.onDestroy()
    }
}

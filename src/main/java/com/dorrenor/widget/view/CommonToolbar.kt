/*
 * Inflates its title bar layout into itself and keeps the navigation icon, title, menu text and
 * menu icon as fields. Callers configure each part through its own setter, which sets that part's
 * visibility and click handling; the two red tips are looked up by id on each toggle.
 */
package com.dorrenor.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.torsavio.module.basecommon.R

/**
 * The screens' title bar: navigation icon with its red tip, title, menu text, menu icon with its
 * red tip. A dark bar is the primary colour with white text.
 */
class CommonToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val navIcon: ImageView
    private val title: TextView
    private val menuText: TextView
    private val menuIcon: ImageView

    init {
        // Using this as the root attaches the layout's views to this FrameLayout, which the
        // findViewById calls below rely on.
        View.inflate(context, R.layout.layout_common_toolbar, this)
        navIcon = findViewById(R.id.iv_toolbar_nav)
        title = findViewById(R.id.tv_toolbar_title)
        menuText = findViewById(R.id.tv_toolbar_menu)
        menuIcon = findViewById(R.id.iv_toolbar_menu)
    }

    fun setDarkMode(dark: Boolean) {
        setBackgroundColor(ContextCompat.getColor(context, if (dark) R.color.colorPrimary else R.color.white))
        // Title and menu text share one colour; the icons are not tinted.
        val textColor = ContextCompat.getColor(context, if (dark) R.color.white else R.color.text_dark)
        title.setTextColor(textColor)
        menuText.setTextColor(textColor)
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    fun setNavigation(@DrawableRes icon: Int?, listener: (() -> Unit)?) {
        // A null icon hides the view, but a click listener is set either way; a null listener
        // makes clicks do nothing.
        navIcon.visibility = if (icon == null) View.GONE else View.VISIBLE
        icon?.let { navIcon.setImageResource(it) }
        navIcon.setOnClickListener { listener?.invoke() }
    }

    fun setMenuText(text: String?, listener: (() -> Unit)?) {
        menuText.visibility = if (text == null) View.GONE else View.VISIBLE
        menuText.text = text
        menuText.setOnClickListener { listener?.invoke() }
    }

    fun setMenuIcon(@DrawableRes icon: Int) {
        // This also makes the whole toolbar visible, not only the icon.
        visibility = View.VISIBLE
        menuIcon.visibility = View.VISIBLE
        menuIcon.setImageResource(icon)
    }

    fun setMenuIconListener(listener: () -> Unit) {
        // Kept apart from setMenuIcon, so a listener can be attached whether or not the icon was
        // shown.
        menuIcon.setOnClickListener { listener() }
    }

    fun setNavRedTipVisible(visible: Boolean) {
        findViewById<View>(R.id.v_nav_red_tip).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRedTipVisible(visible: Boolean) {
        findViewById<View>(R.id.v_menu_red_tip).visibility = if (visible) View.VISIBLE else View.GONE
    }
}

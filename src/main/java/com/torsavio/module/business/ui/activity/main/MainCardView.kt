/*
 * Hosts the two home cards. It inflates view_main_card, finds the work and order tabs, and swaps a
 * MainCardFragment into fl_card_page when one is selected. Nothing shows until setFragmentManager,
 * which restores the page kept in PageSelectionState. setupListeners then makes each tab select
 * its own index, and refresh forwards to the fragment on show.
 */
package com.torsavio.module.business.ui.activity.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.bralevex.library.Refreshable
import com.torsavio.module.business.R

/**
 * The home screen's cards: a row of tabs over the selected card's page. The selected tab is kept in
 * PageSelectionState, so a recreated screen opens the same card.
 */
class MainCardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val tabs: List<TextView>
    private var fragmentManager: FragmentManager? = null

    init {
        View.inflate(context, R.layout.view_main_card, this)
        orientation = VERTICAL
        // The list order sets the page numbers: index 0 is the work tab and 1 the order tab,
        // matching the positions MainCardFragment reads.
        tabs = listOf(findViewById(R.id.tv_card_tab_work), findViewById(R.id.tv_card_tab_order))
    }

    fun setFragmentManager(manager: FragmentManager) {
        fragmentManager = manager
        // The first page is selected here, not in init, because select cannot swap pages without a
        // manager; the tabs would be coloured but no card shown.
        select(PageSelectionState.INSTANCE.selectedPage)
    }

    fun setupListeners() {
        tabs.forEachIndexed { position, tab -> tab.setOnClickListener { select(position) } }
    }

    /**
     * Does nothing before setFragmentManager, or when the fragment on show is not Refreshable.
     */
    fun refresh() {
        (fragmentManager?.findFragmentById(R.id.fl_card_page) as? Refreshable)?.refresh()
    }

    private fun select(position: Int) {
        // The choice is stored before the swap, so it is kept even when no manager is set yet.
        PageSelectionState.INSTANCE.selectedPage = position
        tabs.forEachIndexed { i, tab ->
            tab.setTextColor(ContextCompat.getColor(context, if (i == position) R.color.colorPrimary else R.color.text_dark))
        }
        // commitNow swaps synchronously, so a refresh right after finds the new fragment; every
        // select builds a new fragment, even for the tab already shown.
        fragmentManager?.beginTransaction()?.replace(R.id.fl_card_page, MainCardFragment.newInstance(position))?.commitNow()
    }
}

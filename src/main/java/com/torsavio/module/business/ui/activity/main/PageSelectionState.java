/*
 * Keeps one selected-page index behind a single INSTANCE, with a setter and a getter reading the
 * same static field.
 */
package com.torsavio.module.business.ui.activity.main;

public final class PageSelectionState {
    /**
     * Static, so every caller sees the same value; it reads 0 until setSelectedPage is first
     * called.
     */
    private static int selectedPage = 0; // Default to 0 initially
    public static final PageSelectionState INSTANCE = new PageSelectionState();

    private PageSelectionState() {}

    public final void setSelectedPage(int page) {
        PageSelectionState.selectedPage = page;
    }

    public final int getSelectedPage() {
        return PageSelectionState.selectedPage;
    }
}

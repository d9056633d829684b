/*
 * A one-method callback that reports the integer position of a newly selected page.
 */
package com.torsavio.module.business.ui.activity.main;

public interface MainPageListener {
    void onPageSelected(int position);
}

/*
 * Handles "跳过" in AdvertisementActivity by calling its goHome, which opens the home screen and
 * finishes the advertisement screen whether or not the ad has loaded. onClick passes this
 * listener, the view and a join point in an AdvertisementSecondaryClickInvoker to
 * ClickAspect.aroundClick.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

/** "跳过": the home screen. */
public class AdvertisementSkipClickListener implements View.OnClickListener {
    final AdvertisementActivity activity;

    public AdvertisementSkipClickListener(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new AdvertisementSecondaryClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(AdvertisementSkipClickListener self, View v, JoinPoint jp) {
        self.activity.goHome();
    }
}

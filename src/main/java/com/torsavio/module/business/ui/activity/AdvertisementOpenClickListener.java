/*
 * Handles a tap on the advertisement title in AdvertisementActivity: it opens the home screen,
 * then the advertisement's link in the web view, and finishes the advertisement screen. onClick
 * passes this listener, the view and a join point in an AdvertisementPrimaryClickInvoker to
 * ClickAspect.aroundClick, and handleClick receives them.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.ClickAspect;
import com.bralevex.library.baselibrary.utils.JumpUtil;
import com.torsavio.module.basecommon.response.driver.AdsResponse;

import org.aspectj.lang.JoinPoint;

/** The advertisement: the home screen, with the advertisement's page over it. */
public class AdvertisementOpenClickListener implements View.OnClickListener {
    final AdvertisementActivity activity;

    public AdvertisementOpenClickListener(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new AdvertisementPrimaryClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(AdvertisementOpenClickListener self, View v, JoinPoint jp) {
        // The ad is read from the activity at tap time and stays null until the ad request
        // returns, so an early tap only opens the home screen.
        AdsResponse.Ad ad = self.activity.getAd();
        // The link is opened after the home screen, so it comes over it, as the class comment
        // describes.
        JumpUtil.INSTANCE.gotoMainActivity();
        if (ad != null && ad.getLinkUrl() != null) {
            JumpUtil.INSTANCE.gotoWebview(ad.getLinkUrl());
        }
        self.activity.finish();
    }
}

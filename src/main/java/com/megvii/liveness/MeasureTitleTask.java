/*
 * Runnable that sets the activity's title to 15sp and records the title's measured height in
 * titleHeight.
 */
package com.megvii.liveness;

import android.util.TypedValue;

import com.megvii.lv5.sdk.detect.color.FlashLivenessActivity;

public class MeasureTitleTask implements Runnable{

        public final FlashLivenessActivity activity;

        public MeasureTitleTask(FlashLivenessActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            // measure(0, 0) passes UNSPECIFIED specs, so the result is the text's natural height
            // at the new size.
            activity.titleView.measure(0, 0);
            activity.titleHeight = activity.titleView.getMeasuredHeight();
        }
}

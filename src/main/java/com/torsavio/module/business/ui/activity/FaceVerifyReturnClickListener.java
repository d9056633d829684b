/*
 * Ends the FaceVerifyAct screen with its result when the return button is clicked. onClick hands
 * the listener, the view and a join point built from them to ClickAspect.aroundClick, wrapped in a
 * FaceVerifyPrimaryClickInvoker. handleRetClick takes those same three values, disposes the
 * screen's Disposable and posts the result.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

import io.reactivex.disposables.Disposable;

/** The return button: the result at once. */
public class FaceVerifyReturnClickListener implements View.OnClickListener {
    final FaceVerifyAct activity;

    public FaceVerifyReturnClickListener(FaceVerifyAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new FaceVerifyPrimaryClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleRetClick(FaceVerifyReturnClickListener self, View v, JoinPoint jp) {
        Disposable disposable = self.activity.getDisposable();
        // A null Disposable leaves nothing to stop, so the result is posted straight away.
        if (disposable != null) {
            disposable.dispose();
        }
        self.activity.postResultAndFinish();
    }
}

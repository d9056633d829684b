package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

import io.reactivex.disposables.Disposable;

/** The return button: the result at once. */
public class FaceVerifyAct$10 implements View.OnClickListener {
    final FaceVerifyAct this$0;

    public FaceVerifyAct$10(FaceVerifyAct this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new FaceVerifyPrimaryClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleRetClick(FaceVerifyAct$10 self, View v, JoinPoint jp) {
        // The countdown is stopped first so its onComplete cannot post a second
        // FaceVerifyEvent and call finish again.
        Disposable disposable = self.this$0.getDisposable();
        if (disposable != null) {
            disposable.dispose();
        }
        self.this$0.postResultAndFinish();
    }
}

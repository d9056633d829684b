/*
 * Runs face verification for FaceVerifyAct when its verify button is tapped. handleVerifyClick
 * asks the presenter for a biz token behind a loading dialog and starts FaceIDManager's liveness
 * detection with it. On a successful detection it sends the same token to the presenter's
 * verifyFace and shows a pass or fail screen before the activity's countdown. A failed detection
 * only logs and, in some cases, toasts. The callbacks share the activity's loading dialog, its two
 * layouts and its passed flag.
 */
package com.torsavio.module.business.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevex.library.ClickAspect;
import com.bralevex.library.ToastExtensKt;
import com.bralevex.library.face.FaceIDManager;
import com.bralevex.library.util.storage.SPUtil;
import com.bralevex.venus.logserver.LogServer;
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;
import com.megvii.lv5.sdk.manager.DetectCallback;
import com.torsavio.module.basecommon.log.LogEntry;
import com.torsavio.module.business.R;

import org.aspectj.lang.JoinPoint;

import kotlin.Unit;

/** The verify button: the biz token, the liveness detection, then the backend's verdict. */
public class FaceVerifyStartClickListener implements View.OnClickListener {
    /**
     * The screen whose presenter, views, dialog and countdown every callback below drives.
     */
    final FaceVerifyAct activity;

    public FaceVerifyStartClickListener(FaceVerifyAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        // onClick does not run the verification itself: it passes this listener, the view and a
        // join point in a FaceVerifySecondaryClickInvoker to ClickAspect.aroundClick.
        ClickAspect.aroundClick(new FaceVerifySecondaryClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleVerifyClick(FaceVerifyStartClickListener self, View v, JoinPoint jp) {
        FaceVerifyAct act = self.activity;
        act.showLoadingDialog();
        // The loading dialog covers only the token request and is dismissed before detection
        // starts.
        act.getPresenter().getFaceToken(token -> {
            act.dismissLoading();
            // A missing token becomes an empty string so that startDetect is still called;
            // verifyFace later gets this same value, so both steps use one token.
            String bizToken = token.getBizToken() != null ? token.getBizToken() : "";

            // Detection is started inside the token callback, so it never runs before a token has
            // arrived, and each tap fetches a fresh token.
            FaceIDManager.INSTANCE.startDetect(
                    act, // 当前的上下文容器
                    bizToken, // 使用上一步拿到的token
                    new DetectCallback() {
                        // The screen file info is ignored.
                        @Override
                        public void setScreenFileInfo(MegliveLocalFileInfo info) {

                        }

                        @Override
                        public void notifyResult(int errorCode, String errorMessage) {
                            // Pre-detection results are only logged at error level under
                            // "faceidv5"; they do not change the screen.
                            Log.e("faceidv5", "onPreDetectFinish : errorCode=" + errorCode + ",errorMessage=" + errorMessage);
                        }

                        // Only code 1000 leads on to the backend check; every other code ends in
                        // the else branch with a log entry.
                        @Override
                        public void onDetectFinish(int errorCode, String reason, String messageJson) {
                            // 1000: detection finished successfully
                            if (errorCode == 1000) {
                                // The result layout replaces the verify layout while verifyFace is
                                // still pending. Both of its outcome blocks start the countdown,
                                // so the activity finishes either way.
                                act.showLoadingDialog();
                                // The verify layout is swapped for the result layout before
                                // verifyFace answers, so the loading dialog sits over the result
                                // layout until a callback dismisses it.
                                act.findViewById(R.id.verify_layout).setVisibility(View.GONE);
                                act.findViewById(R.id.res_layout).setVisibility(View.VISIBLE);
                                ImageView resImg = act.findViewById(R.id.res_img);
                                TextView resTv = act.findViewById(R.id.res_tv);
                                // verifyFace takes the token from this detection and has two
                                // callbacks: one for a verdict and one for a failed request.
                                act.getPresenter().verifyFace(
                                        bizToken,
                                        result -> {
                                            act.dismissLoading();
                                            // Only the verdict path sets the activity's passed
                                            // flag; the failure path below leaves it as it was.
                                            act.setPassed(result.getPassed());
                                            // Image and text both follow result.getPassed(): true
                                            // shows ic_face_success with "身份核验通过", false shows
                                            // ic_face_faild with "身份核验失败".
                                            resImg.setImageResource(result.getPassed() ? R.drawable.ic_face_success : R.drawable.ic_face_faild);
                                            resTv.setText(result.getPassed() ? "身份核验通过" : "身份核验失败");
                                            act.runCountdown();
                                            return Unit.INSTANCE;
                                        },
                                        () -> {
                                            act.dismissLoading();
                                            // A failed request looks the same to the driver as a
                                            // failed verdict, with the same image and text.
                                            resImg.setImageResource(R.drawable.ic_face_faild);
                                            resTv.setText("身份核验失败");
                                            act.runCountdown();
                                            return Unit.INSTANCE;
                                        }
                                );
                            } else {
                                // Codes other than 1018 show no message to the user unless the
                                // check below passes.
                                LogServer.INSTANCE.log(new LogEntry("faceidv5", "人脸校验失败code：" + errorCode), true);
                                // 1018: detection timed out
                                if (errorCode == 1018) {
                                    // After a timeout the driver taps the button again, which
                                    // fetches a new token before detecting again.
                                    ToastExtensKt.toast(act, "核验超时，请重新核验");
                                }
                                // The raw SDK message is toasted only when the stored "env" value
                                // is 2. When nothing is stored it reads as 9, so nothing is shown.
                                if (SPUtil.INSTANCE.getInt("env", 9) == 2) {
                                    // With code 1018 and env 2 both toasts are shown, the timeout
                                    // one first; a null reason toasts an empty string.
                                    ToastExtensKt.toast(act, reason != null ? reason : "");
                                }
                            }
                        }

                        @Override
                        public void setFilePath(String livenessFilePath) {
                            // The liveness file path is only logged; nothing here reads the file.
                            Log.e("faceidv5", "onLivenessFileCallback : livenessFilePath=" + livenessFilePath);
                        }
                    }
            );

            // Returning Unit.INSTANCE meets the Kotlin function type of the token callback.
            return Unit.INSTANCE;
        });
    }
}

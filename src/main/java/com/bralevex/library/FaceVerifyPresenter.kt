package com.bralevex.library

import androidx.lifecycle.ViewModel
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.dorrenor.widget.toast.ToastHelper
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.request.FaceVerifyRequest
import com.torsavio.module.basecommon.response.face.FaceTokenResponse
import com.torsavio.module.basecommon.response.face.FaceVerifyResponse

/**
 * The server side of a face check: a biz token for the liveness SDK, then the verdict on the
 * liveness result that the SDK uploaded for that token.
 */
class FaceVerifyPresenter(private val api: LxApi) : ViewModel() {

    /** A failure is toasted and ends the loading that the asking screen shows. */
    fun getFaceToken(success: (FaceTokenResponse) -> Unit) {
        LxHttpUtil.exec(api.faceToken, null, success, { tokenFailed(it.msg) }, { tokenFailed(it.msg) })
    }

    fun verifyFace(bizToken: String, successBlock: (FaceVerifyResponse) -> Unit, errorBlock: () -> Unit) {
        LxHttpUtil.exec(api.verifyFace(FaceVerifyRequest(bizToken)), null, successBlock, { errorBlock() }, { errorBlock() })
    }

    private fun tokenFailed(msg: String?) {
        ToastHelper.show(msg)
        (ActivityLifecycleManager.foregroundActivity as? BaseKoinActivity)?.dismissLoading()
    }
}

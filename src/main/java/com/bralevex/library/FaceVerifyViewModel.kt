package com.bralevex.library

import androidx.lifecycle.ViewModel
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.widget.toast.ToastHelper
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.face.FaceCheckResponse

/**
 * Asks the server whether going online is blocked by a penalty or needs a face check first.
 */
class FaceVerifyViewModel(private val api: LxApi) : ViewModel() {

    /** A failed request is toasted and cb is not called. */
    fun checkFaceVerify(cb: (FaceCheckResponse) -> Unit) {
        LxHttpUtil.exec(api.checkFaceVerify(), null, cb, { ToastHelper.show(it.msg) }, { ToastHelper.show(it.msg) })
    }
}

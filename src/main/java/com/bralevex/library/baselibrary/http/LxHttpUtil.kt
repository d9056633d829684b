package com.bralevex.library.baselibrary.http

import android.app.Activity
import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.entity.VenusHttpError
import com.bralevex.library.http.extens.async
import com.bralevex.library.http.extens.disposeOn
import com.bralevex.library.log.LogUtil
import com.dorrenor.widget.dialog.loading.LoadingDialogHelper
import io.reactivex.Single
import retrofit2.HttpException

/**
 * Runs a backend call off the main thread and answers on it: a success gets its data, an answer
 * that is not a success goes to onFail with its code and message (so does a VenusApiException
 * raised in the chain), any other exception goes to onError. The call is disposed when the owner
 * is destroyed, and the loading dialog shows while it runs.
 */
object LxHttpUtil {

    fun <T> exec(
        src: Single<HttpResult<T>>,
        owner: LifecycleOwner?,
        onSuccess: (T) -> Unit,
        onError: (VenusHttpError) -> Unit,
        onFail: (VenusApiException) -> Unit
    ) = exec(src, owner, null as Dialog?, onSuccess, onError, onFail)

    fun <T> exec(
        src: Single<HttpResult<T>>,
        owner: LifecycleOwner?,
        showLoading: Boolean,
        onSuccess: (T) -> Unit,
        onError: (VenusHttpError) -> Unit,
        onFail: (VenusApiException) -> Unit
    ) = exec(
        src, owner,
        if (showLoading && owner is Activity) LoadingDialogHelper.loadingDialog(owner, null) else null,
        onSuccess, onError, onFail
    )

    @Suppress("UNCHECKED_CAST")
    fun <T> exec(
        src: Single<HttpResult<T>>,
        owner: LifecycleOwner?,
        loading: Dialog?,
        onSuccess: (T) -> Unit,
        onError: (VenusHttpError) -> Unit,
        onFail: (VenusApiException) -> Unit
    ) {
        src.async()
            .doOnSubscribe { d ->
                loading?.show()
                owner?.let { disposeOn(it, Lifecycle.Event.ON_DESTROY, d) }
            }
            .doFinally { loading?.dismiss() }
            .subscribe({ result ->
                if (result.isSuccess) onSuccess(result.data as T) else onFail(VenusApiException(result.code, result.msg))
            }, { e ->
                LogUtil.e(e)
                when (e) {
                    is VenusApiException -> onFail(e)
                    is HttpException -> onError(VenusHttpError(e.code(), e.message()))
                    else -> onError(VenusHttpError(-1, e.message))
                }
            })
    }
}

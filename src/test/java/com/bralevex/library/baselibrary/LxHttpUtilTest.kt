/*
 * Tests LxHttpUtil.exec, which subscribes to a Single of HttpResult and sends the outcome to one
 * of three callbacks: the data on success, a VenusApiException for a failed answer, and a
 * VenusHttpError for other exceptions. The fields data, error and fail record which callback
 * fired, and each test waits on the main thread for the one it expects. The last test covers the
 * loading dialog and the end of a call once its owning activity is destroyed.
 */
package com.bralevex.library.baselibrary

import android.app.Dialog
import com.bralevex.library.baselibrary.http.HttpResult
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.entity.VenusHttpError
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.driver.HealthReportRuleResponse
import com.torsavio.module.business.ui.activity.login.LoginActivity
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class LxHttpUtilTest : ScreenTest() {
    /**
     * Resolved from Koin's global context.
     */
    private val api = GlobalContext.get().get<LxApi>()
    private var data: HealthReportRuleResponse? = null
    private var error: VenusHttpError? = null
    private var fail: VenusApiException? = null

    @Before
    fun startBackend() = TestBackend.start()

    /**
     * With the defaults (no owner, loading off) the first two tests check only which callback
     * fires.
     */
    private fun run(src: Single<HttpResult<HealthReportRuleResponse>>, owner: LoginActivity? = null, loading: Boolean = false) =
        LxHttpUtil.exec(src, owner, loading, { data = it }, { error = it }, { fail = it })

    @Test
    fun successGivesTheDataAndAFailedAnswerItsCodeAndMessage() {
        // Before sign-in the backend answers 401; that failed answer reaches fail with its code
        // and message, not error.
        run(api.queryHealthReportRule())
        TestBackend.awaitMain { fail != null }
        assertEquals(401, fail!!.code)
        assertEquals("登录已失效，请重新登录", fail!!.msg)

        TestBackend.signIn()
        run(api.queryHealthReportRule())
        TestBackend.awaitMain { data != null }
        assertEquals(true, data!!.enable)
        assertNull(error)
    }

    @Test
    fun exceptionsGoToTheErrorCallbackUnlessTheChainRaisedAFailure() {
        // A plain exception maps to errorCode -1 and keeps the exception's message.
        run(Single.error(IOException("网络不可用")))
        TestBackend.awaitMain { error != null }
        assertEquals(-1, error!!.errorCode)
        assertEquals("网络不可用", error!!.msg)

        // A VenusApiException raised inside the chain goes to fail with its code intact, not to
        // error.
        run(Single.error(VenusApiException(102006, "请先填报健康信息")))
        TestBackend.awaitMain { fail != null }
        assertEquals(102006, fail!!.code)
    }

    @Test
    fun theLoadingDialogShowsWhileTheCallRunsAndTheCallEndsWithItsOwner() {
        val controller = TestBackend.screen(LoginActivity::class.java).setup()
        // A SingleSubject holds the call open until onSuccess, so the dialog can be seen while it
        // runs.
        val pending = SingleSubject.create<HttpResult<HealthReportRuleResponse>>()
        run(pending, controller.get(), loading = true)
        // Waiting for the subscription ensures exec has started and shown the dialog.
        TestBackend.awaitMain { pending.hasObservers() }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        pending.onSuccess(HttpResult(200, "成功", HealthReportRuleResponse(false)))
        TestBackend.awaitMain { data != null }
        // The success answer both delivers the data and closes the dialog.
        assertFalse(dialog.isShowing)

        val late = SingleSubject.create<HttpResult<HealthReportRuleResponse>>()
        data = null
        run(late, controller.get())
        TestBackend.awaitMain { late.hasObservers() }
        // Destroying the owner disposes the call, seen as the subject losing its observer.
        controller.pause().stop().destroy()
        TestBackend.awaitMain { !late.hasObservers() }
        // An answer emitted after disposal reaches no callback, so data stays null.
        late.onSuccess(HttpResult(200, "成功", HealthReportRuleResponse(true)))
        assertNull(data)
    }
}

package com.torsavio.module.basecommon.base

import android.app.AlertDialog
import android.os.Bundle
import com.bralevex.arch.mvp.CreatePresenter
import com.torsavio.module.basecommon.R
import org.koin.core.context.GlobalContext

/**
 * A screen with a presenter: P is the class its @CreatePresenter names, from Koin when Koin
 * defines it, else made with its no-argument constructor. V is the view the screen implements.
 * The intent is dealt with first, then initView, initData and registerListener.
 */
abstract class BaseMvpKoinActivity<V, P> : BaseKoinActivity() {
    var presenter: P? = null
        private set

    @Suppress("UNCHECKED_CAST")
    fun getMvpView(): V = this as V

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = javaClass.getAnnotation(CreatePresenter::class.java)?.presenter?.let {
            (GlobalContext.get().getOrNull<Any>(it) ?: it.java.getConstructor().newInstance()) as P
        }
        super.onCreate(savedInstanceState)
    }

    override fun setupScreen(savedInstanceState: Bundle?) {
        dealIntent(intent)
        initView()
        initData(savedInstanceState)
        registerListener()
    }

    fun showWarningDialog(msg: String?) {
        AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.str_i_known, null).show()
    }
}

package com.torsavio.module.basecommon.extens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.context.GlobalContext

/** The owner's view model of the class, made by Koin the first time. */
fun <T : ViewModel> ViewModelStoreOwner.getViewModel(clazz: Class<T>): T =
    ViewModelProvider(this, object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: Class<V>): V = GlobalContext.get().get(modelClass.kotlin)
    }).get(clazz)

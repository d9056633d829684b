package com.bralevex.library

/** The main thread's scheduler: RxAndroid's AndroidSchedulers. */
typealias MainThreadSchedulers = io.reactivex.android.schedulers.AndroidSchedulers

package com.bralevex.library

/** Schedulers over an executor: Rx's Schedulers.from. */
typealias ExecutorSchedulers = io.reactivex.schedulers.Schedulers

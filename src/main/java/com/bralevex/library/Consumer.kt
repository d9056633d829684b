package com.bralevex.library

/** The home screen's timer callback type: Rx's Consumer. */
typealias Consumer<T> = io.reactivex.functions.Consumer<T>

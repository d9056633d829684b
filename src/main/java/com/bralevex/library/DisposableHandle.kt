package com.bralevex.library

/** A subscription that can be cancelled: Rx's Disposable. */
typealias DisposableHandle = io.reactivex.disposables.Disposable

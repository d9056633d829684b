package com.bralevex.library

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

typealias SubscriptionHandle = Disposable

typealias DisposableHolder = CompositeDisposable

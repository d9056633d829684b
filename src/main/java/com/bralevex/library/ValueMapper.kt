package com.bralevex.library

/** The countdown mappers' mapping type: Rx's Function. */
typealias ValueMapper<T, R> = io.reactivex.functions.Function<T, R>

package com.bralevex.arch.mvp

import kotlin.reflect.KClass

/**
 * Names the presenter class that an MVP activity creates for itself.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class CreatePresenter(val presenter: KClass<*>)

package com.bralevex.library

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.parameter.emptyParametersHolder

/** The parameters the home screen's view model is created with: none beyond what Koin injects. */
object ViewModelParams {
    fun getParameters(): ParametersDefinition? = { emptyParametersHolder() }
}

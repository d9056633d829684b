package com.bralevex.library.util.json

import com.squareup.moshi.Moshi

object MoshiFactory {
    /** The app's Moshi; classes marked @JsonClass bring their generated adapters. */
    fun build(): Moshi = Moshi.Builder().build()
}

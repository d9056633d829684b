package com.bralevex.library

/** A page that reloads what it shows on demand. */
interface Refreshable {
    fun refresh()
}

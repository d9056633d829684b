package com.bralevex.library.http.entity

/**
 * A backend answer that is not a success, with its code and message.
 */
class VenusApiException(val code: Int?, val msg: String?) : RuntimeException(msg)

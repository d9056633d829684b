package com.bralevex.library.http.entity

/**
 * A call that failed before the backend answered (network, HTTP status, parsing).
 */
class VenusHttpError(val errorCode: Int, val msg: String?)

package com.torsavio.module.basecommon.response.driver

/**
 * Server-configured lines spoken when work starts.
 */
class TTsConfigResponse(val driverOut: String?, val poeDriverOut: String?)

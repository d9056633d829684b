package com.torsavio.module.basecommon.response.driver

/** Whether the driver has driven long enough to be told to rest, and what to tell. */
class TiredResponse(val tired: Boolean, val alertMessage: String?)

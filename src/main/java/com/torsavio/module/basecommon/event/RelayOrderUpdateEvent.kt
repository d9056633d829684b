package com.torsavio.module.basecommon.event

/** The relay order changed; status 9 is cancelled. */
class RelayOrderUpdateEvent(val orderNo: String?, val orderStatus: Int?)

package com.torsavio.module.basecommon.event

/** A relay order, taken while the current one is in service. */
class RelayOrderEvent(val orderNo: String?, val startAddr: String?)

package com.torsavio.module.basecommon.response.driver

/** A message to the driver; msgDate in milliseconds. */
class SystemMessage(val id: String?, val msgContent: String?, val msgDate: Long?, var isRead: Boolean)

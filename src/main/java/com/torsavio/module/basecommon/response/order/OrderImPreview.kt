package com.torsavio.module.basecommon.response.order

/** Whether the order's chat is open, and the passenger's unread messages. */
class OrderImPreview(var isShow: Boolean?, var unReadCount: Int)

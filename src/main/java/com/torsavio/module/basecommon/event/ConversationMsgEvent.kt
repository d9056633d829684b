package com.torsavio.module.basecommon.event

/** A chat message of an order; type 1 comes from the passenger. */
class ConversationMsgEvent(val orderNo: String?, val type: Int)

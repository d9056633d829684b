package com.torsavio.module.basecommon.response.driver

/** The driver's messages, newest first. */
class MessageListResponse(val list: List<SystemMessage>?)

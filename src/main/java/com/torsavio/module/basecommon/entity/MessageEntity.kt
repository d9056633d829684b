package com.torsavio.module.basecommon.entity

import com.squareup.moshi.JsonClass

/** A push message as it arrives in a notification; url is the page it leads to, if any. */
@JsonClass(generateAdapter = true)
class MessageEntity(val title: String?, val content: String?, val url: String?)

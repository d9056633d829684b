package com.bralevex.library.util.base

object StringUtil {
    /** The text in an HTML font tag of the colour. */
    fun wrapHtmlFont(text: String, color: String) = "<font color='$color'>$text</font>"
}

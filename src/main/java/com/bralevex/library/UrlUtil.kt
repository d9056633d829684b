package com.bralevex.library

import java.net.URLEncoder

object UrlUtil {
    /** Appends the query parameter with "?" or, when the URL has a query already, "&". */
    fun joinUrl(base: String, param: String): String = base + (if (base.contains("?")) "&" else "?") + param

    fun paramOf(value: String, key: String): String = key + "=" + URLEncoder.encode(value, "UTF-8")
}

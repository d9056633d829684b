package com.bralevex.library

import com.bralevex.library.location.common.entity.VenusLocation
import java.security.MessageDigest

/** Tags a fix so that a changed position or time no longer matches its mark. */
object MarkHelper {
    fun mark(location: VenusLocation): String =
        MessageDigest.getInstance("SHA-256")
            .digest("${location.latitude},${location.longitude},${location.locationTime}".toByteArray())
            .joinToString("") { "%02x".format(it) }
}

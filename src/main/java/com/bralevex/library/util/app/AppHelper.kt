/*
 * Opens the phone dialer with a number filled in.
 */
package com.bralevex.library.util.app

import android.content.Context
import android.content.Intent
import android.net.Uri

object AppHelper {
    /** Opens the dialer with the number. */
    fun callPage(context: Context, phone: String?) {
        if (phone.isNullOrEmpty()) return
        // NEW_TASK lets a non-activity context start the dialer; null or empty numbers never get
        // here.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

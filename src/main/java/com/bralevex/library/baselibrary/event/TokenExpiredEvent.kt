package com.bralevex.library.baselibrary.event

/** The session can't go on (for instance the driver's audit is not approved); showDialog tells whether to say so. */
class TokenExpiredEvent(val showDialog: Boolean)

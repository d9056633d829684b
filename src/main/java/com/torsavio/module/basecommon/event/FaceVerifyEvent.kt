package com.torsavio.module.basecommon.event

/** Posted once when the face check before going online ends. */
data class FaceVerifyEvent(val passed: Boolean, val useTts: Boolean)

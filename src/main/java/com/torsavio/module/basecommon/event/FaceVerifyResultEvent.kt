package com.torsavio.module.basecommon.event

/** Posted once when the face check of an account binding ends. */
data class FaceVerifyResultEvent(val bindSuccess: Boolean)

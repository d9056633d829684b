package com.bralevex.library

import java.text.SimpleDateFormat
import java.util.Date

/** The date of epoch ms, e.g. "2024-06-10". */
fun formatDate(ms: Long): String = SimpleDateFormat("yyyy-MM-dd").format(Date(ms))

/** The time of day of epoch ms, e.g. "14:13". */
fun formatTime(ms: Long): String = SimpleDateFormat("HH:mm").format(Date(ms))

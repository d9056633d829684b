package com.torsavio.module.basecommon.log

import com.bralevex.library.http.util.VenusTimeManager

/** A fix taken while the device clock and the server's differ: the offset, its sync time and the fix time. */
class TimeLogEntry(config: VenusTimeManager.TimerConfig, locationTime: Long) :
    LogEntry("TimeLogEntry", "offset=${config.offset} syncTime=${config.syncTime} locationTime=$locationTime")

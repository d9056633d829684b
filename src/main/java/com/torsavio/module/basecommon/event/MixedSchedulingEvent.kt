package com.torsavio.module.basecommon.event

/** Asks the home screen to confirm mixed scheduling before work starts. */
class MixedSchedulingEvent

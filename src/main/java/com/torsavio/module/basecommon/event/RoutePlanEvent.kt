package com.torsavio.module.basecommon.event

/** Asks the order map to plan and show its route again. */
class RoutePlanEvent

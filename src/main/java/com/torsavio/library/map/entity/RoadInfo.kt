package com.torsavio.library.map.entity

/** Where roads run side by side: the main/side road and bridge types the car is on (1 or 2, 0 not known). */
class RoadInfo(val mainRoadType: Int, val bridgeType: Int)

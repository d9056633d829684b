package com.torsavio.library.map.entity

/** The road the car is on where roads run side by side: main (1) or side (2) road, on (1) or under (2) a bridge. */
class RoadInfo(val mainRoadType: Int, val bridgeType: Int)

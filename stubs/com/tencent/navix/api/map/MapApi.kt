// Stand-in for the Tencent navigation SDK: the map under the navigation view is the map stand-in's model.
package com.tencent.navix.api.map

typealias MapApi = com.tencent.tencentmap.mapsdk.maps.TencentMap

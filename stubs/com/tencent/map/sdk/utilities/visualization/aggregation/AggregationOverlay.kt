// Stand-in for the Tencent map SDK: an aggregated heat layer on the map.
package com.tencent.map.sdk.utilities.visualization.aggregation

interface AggregationOverlay {
    fun remove()
}

// Stand-in for the Tencent map SDK: makes camera moves.
package com.tencent.tencentmap.mapsdk.maps

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import kotlin.math.ln

object CameraUpdateFactory {
    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate { _, _, _ -> CameraPosition(target, zoom) }

    fun newLatLng(target: LatLng) = CameraUpdate { old, _, _ -> CameraPosition(target, old.zoom) }

    /** Centres the points and takes the largest zoom (256 px tiles) at which they fit inside the padding. */
    fun newLatLngBoundsRect(points: List<LatLng>, left: Int, right: Int, top: Int, bottom: Int) =
        CameraUpdate { old, width, height ->
            val lat = points.map { it.latitude }
            val lon = points.map { it.longitude }
            val center = LatLng((lat.min() + lat.max()) / 2, (lon.min() + lon.max()) / 2)
            val zoomX = zoomFor(width - left - right, lon.max() - lon.min())
            val zoomY = zoomFor(height - top - bottom, lat.max() - lat.min())
            val zoom = minOf(zoomX, zoomY)
            CameraPosition(center, if (zoom.isInfinite()) old.zoom else zoom.coerceIn(3.0, 20.0).toFloat())
        }

    private fun zoomFor(pixels: Int, degrees: Double) =
        ln(pixels.coerceAtLeast(1) * 360 / (256 * degrees)) / ln(2.0)
}

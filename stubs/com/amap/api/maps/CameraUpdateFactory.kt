// Stand-in for the AMap 3D map SDK's camera updates (the SDK's renderer does not run under
// Robolectric).
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng

class CameraUpdate internal constructor(internal val position: CameraPosition)

/**
 * Only newLatLngZoom is offered, unlike the SDK's factory.
 */
object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(CameraPosition(latLng, zoom, 0f, 0f))
}

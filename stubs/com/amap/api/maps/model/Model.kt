// Stand-in for the AMap 3D map SDK's model classes (the SDK's renderer does not run under
// Robolectric): positions, the camera, markers and their icons, the my-location style.
package com.amap.api.maps.model

import android.graphics.Bitmap
import com.amap.api.maps.AMap

data class LatLng(val latitude: Double, val longitude: Double)

class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float)

/**
 * Only two corners exist here. The SDK's VisibleRegion also has nearRight, farLeft and
 * latLngBounds.
 */
class VisibleRegion(val nearLeft: LatLng, val farRight: LatLng)

class BitmapDescriptor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(bitmap)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(position: LatLng) = apply { this.position = position }

    fun title(title: String) = apply { this.title = title }

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }

    fun draggable(draggable: Boolean) = this
}

class Marker internal constructor(private val map: AMap, val options: MarkerOptions) {
    val title: String? get() = options.title
    val position: LatLng get() = options.position!!

    fun remove() {
        map.mapScreenMarkers.remove(this)
    }
}

class MyLocationStyle {
    /** Milliseconds between the fixes asked of the device. */
    var interval = 2000L
        private set

    /**
     * The type, icon, colour and width setters below ignore their argument and return the style
     * unchanged.
     */
    fun myLocationType(type: Int) = this

    fun interval(interval: Long) = apply { this.interval = interval }

    fun myLocationIcon(icon: BitmapDescriptor) = this

    fun strokeColor(color: Int) = this

    fun radiusFillColor(color: Int) = this

    fun strokeWidth(width: Float) = this

    companion object {
        const val LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5
    }
}

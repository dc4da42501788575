// Stand-in for the AMap 3D map SDK's renderer, whose native code does not run under Robolectric:
// it keeps the camera, the markers shown and the listeners, projects by Web Mercator from the
// camera and the view's size, and hands the device's GPS fixes to the my-location listener.
package com.amap.api.maps

import android.graphics.Point
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sinh
import kotlin.math.tan

class AMap internal constructor(private val view: MapView) {
    /**
     * The value is only stored and nothing reads it. The SDK's map type switches the tiles drawn.
     */
    var mapType = MAP_TYPE_NORMAL
    val uiSettings = UiSettings()
    var myLocationStyle = MyLocationStyle()
    var cameraPosition = CameraPosition(LatLng(39.90923, 116.397428), 10f, 0f, 0f)
        private set

    /** The markers on the map, in the order they were added. */
    val mapScreenMarkers = mutableListOf<Marker>()

    internal var mapLoadedListener: OnMapLoadedListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var cameraChangeListener: OnCameraChangeListener? = null
    private var myLocationChangeListener: OnMyLocationChangeListener? = null
    private val locationListener = LocationListener { myLocationChangeListener?.onMyLocationChange(it) }

    val projection: Projection get() = Projection(cameraPosition, view.width, view.height)

    var isMyLocationEnabled = false
        set(value) {
            field = value
            val locationManager = view.context.getSystemService(LocationManager::class.java)!!
            locationManager.removeUpdates(locationListener)
            if (value) {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, myLocationStyle.interval, 0f, locationListener, Looper.getMainLooper()
                )
            }
        }

    fun setOnMapLoadedListener(listener: OnMapLoadedListener) {
        mapLoadedListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        markerClickListener = listener
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraChangeListener = listener
    }

    fun setOnMyLocationChangeListener(listener: OnMyLocationChangeListener) {
        myLocationChangeListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
    }

    /**
     * The camera jumps at once, and both listener methods run before this returns. The SDK
     * animates the move and reports the finish later.
     */
    fun animateCamera(update: CameraUpdate) {
        moveCamera(update)
        cameraChangeListener?.onCameraChange(cameraPosition)
        cameraChangeListener?.onCameraChangeFinish(cameraPosition)
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { mapScreenMarkers.add(it) }

    /** The host's part: a tap on [marker]; true when the listener handled it. */
    fun clickMarker(marker: Marker): Boolean = markerClickListener?.onMarkerClick(marker) ?: false

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }

    fun interface OnMapLoadedListener {
        fun onMapLoaded()
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)

        fun onCameraChangeFinish(position: CameraPosition?)
    }

    fun interface OnMyLocationChangeListener {
        fun onMyLocationChange(location: Location?)
    }
}

/**
 * These flags are only stored and no control or gesture changes. In the SDK, these settings show
 * controls and enable or block gestures.
 */
class UiSettings {
    var isZoomControlsEnabled = true
    var isCompassEnabled = false
    var isScaleControlsEnabled = false
    var isMyLocationButtonEnabled = false
    var isRotateGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isZoomGesturesEnabled = true
}

/** Web Mercator at 256 px a tile, the camera's target at the view's centre. */
class Projection internal constructor(
    private val camera: CameraPosition,
    private val width: Int,
    private val height: Int
) {
    /**
     * Tilt and bearing are ignored, so every camera projects as flat and north-up. The SDK's
     * projection accounts for both.
     */
    private val worldSize = 256.0 * 2.0.pow(camera.zoom.toDouble())

    private fun worldX(longitude: Double) = (longitude + 180) / 360 * worldSize

    private fun worldY(latitude: Double) =
        (1 - ln(tan(PI / 4 + Math.toRadians(latitude) / 2)) / PI) / 2 * worldSize

    fun toScreenLocation(latLng: LatLng) = Point(
        (width / 2.0 + worldX(latLng.longitude) - worldX(camera.target.longitude)).roundToInt(),
        (height / 2.0 + worldY(latLng.latitude) - worldY(camera.target.latitude)).roundToInt()
    )

    private fun fromScreenLocation(x: Int, y: Int): LatLng {
        val px = worldX(camera.target.longitude) + x - width / 2.0
        val py = worldY(camera.target.latitude) + y - height / 2.0
        return LatLng(Math.toDegrees(atan(sinh(PI * (1 - 2 * py / worldSize)))), px / worldSize * 360 - 180)
    }

    val visibleRegion: VisibleRegion
        get() = VisibleRegion(nearLeft = fromScreenLocation(0, height), farRight = fromScreenLocation(width, 0))
}

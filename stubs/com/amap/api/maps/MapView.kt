// Stand-in for the AMap 3D map SDK's MapView, whose native renderer does not run under
// Robolectric: a view that holds the map; the map counts as loaded once the view has a size.
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.view.View

class MapView(context: Context) : View(context) {
    val map = AMap(this)

    fun onCreate(savedInstanceState: Bundle?) {
    }

    fun onPause() {
    }

    fun onDestroy() {
        map.isMyLocationEnabled = false
    }

    /**
     * onMapLoaded fires once, on first sizing, not after the SDK's render.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        map.mapLoadedListener?.onMapLoaded()
        map.mapLoadedListener = null
    }
}

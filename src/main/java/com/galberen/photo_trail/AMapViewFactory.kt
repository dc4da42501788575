/*
 * Builds an AMapView for each platform view Flutter creates, passing the shared messenger and the
 * view id. Creation args decoded by the standard codec are passed on when they form a map, and
 * null otherwise.
 */
package com.galberen.photo_trail

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * 高德地图 PlatformView Factory
 */
class AMapViewFactory(
    private val messenger: BinaryMessenger
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        @Suppress("UNCHECKED_CAST")
        val creationParams = args as? Map<String?, Any?>
        return AMapView(context, messenger, id, creationParams)
    }
}

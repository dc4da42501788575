/*
 * Hosts a map as a Flutter platform view that Dart drives over its own method channel, named with
 * the view id. The constructor stacks the map and a pulse overlay in one container and starts the
 * map. It then applies the creation params through initMap and wires taps, camera moves and
 * location fixes back to the overlay and to Dart. Points that Dart adds live in clusterItems,
 * while markers holds what is on screen. When clustering is on, updateClusters rebuilds those
 * markers from the items at currentZoom. dispose stops the overlay, destroys the map and detaches
 * the channel.
 */
package com.galberen.photo_trail

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * 高德地图 PlatformView 实现
 */
class AMapView(
    context: Context,
    messenger: BinaryMessenger,
    id: Int,
    creationParams: Map<String?, Any?>?
) : PlatformView, MethodChannel.MethodCallHandler {

    private val TAG = "AMapView"
    private val containerView: FrameLayout
    private val mapView: com.amap.api.maps.MapView
    private val aMap: AMap
    /**
     * A View drawn above the map and bound to aMap; every camera change invalidates it, so it is
     * redrawn as the map moves.
     */
    private val pulseOverlay: PulseOverlay
    private val methodChannel: MethodChannel

    // 标记管理
    private val markers = mutableMapOf<String, Marker>()
    /**
     * Receives every item together with currentZoom in updateClusters; the grid size of 100 is
     * fixed for the lifetime of the view.
     */
    private val clusterManager = ClusterManager(gridSize = 100)
    /**
     * Every point Dart has added, in the order added; it survives marker rebuilds and toggling
     * clustering, and only removeMarker and clearMarkers shrink it.
     */
    private val clusterItems = mutableListOf<ClusterItem>()
    /**
     * Zoom read by clustering and by the cluster-tap zoom step; it stays 12 until the initial
     * camera, a camera finish or moveCamera sets it.
     */
    private var currentZoom = 12f
    /**
     * When false, markers holds one marker per item id and camera moves no longer rebuild them.
     */
    private var isClusteringEnabled = true

    /**
     * Last location fix, written only by the location listener below.
     */
    private var userLocation: LatLng? = null

    init {
        Log.d(TAG, "Creating AMapView with id: $id")

        // Every val is assigned inside this try and the catch rethrows, so the compiler sees them
        // as definitely assigned and a failure reaches the factory instead of leaving a half-built
        // view.
        try {
            // 创建容器
            containerView = FrameLayout(context)

            // 创建高德地图 MapView
            mapView = com.amap.api.maps.MapView(context)
            Log.d(TAG, "MapView created")

            // 获取 AMap 实例
            aMap = mapView.map
            Log.d(TAG, "AMap instance obtained")

            // 创建脉冲动画覆盖层
            pulseOverlay = PulseOverlay(context, aMap)

            // 添加到容器
            containerView.addView(
                mapView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            // Added second, so the overlay sits above the map in z-order and covers the same area.
            containerView.addView(
                pulseOverlay,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )

            // 方法通道
            methodChannel = MethodChannel(messenger, "com.galberen.photo_trail/amap_view_$id")
            // The channel name ends in the view id, so each map view has its own channel and Dart
            // must use the same id to reach it.
            methodChannel.setMethodCallHandler(this)
            Log.d(TAG, "Method channel created")

            // 初始化 MapView 的生命周期
            mapView.onCreate(null)
            Log.d(TAG, "MapView.onCreate() called")

            // 初始化地图
            initMap(creationParams)
            Log.d(TAG, "Map initialization completed")

            // 设置标记点击事件
            aMap.setOnMarkerClickListener { marker ->
                Log.d(TAG, "Marker clicked: ${marker.title}")

                // A marker's title carries either its item id or a cluster_ id, so the title alone
                // decides between zooming in and reporting the tap to Dart.
                val title = marker.title
                if (title != null) {
                    // 检查是否是聚合点
                    if (title.startsWith("cluster_")) {
                        // 点击聚合点，放大地图
                        val position = marker.position
                        // currentZoom is updated by the initial camera, onCameraChangeFinish and
                        // moveCamera, so a tap at zoom 12 animates to 14.
                        aMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(position, currentZoom + 2)
                        )
                    } else {
                        // 点击单个标记点
                        methodChannel.invokeMethod("onMarkerTap", mapOf("markerId" to title))
                    }
                }
                // Returning true marks the tap as handled, so the SDK's default marker behaviour
                // does not run.
                true
            }
            Log.d(TAG, "Marker click listener set")

            // 设置地图移动事件
            aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                // Fires repeatedly during a move; it only redraws the overlay and notifies Dart,
                // without reclustering, so markers are rebuilt once per gesture in
                // onCameraChangeFinish.
                override fun onCameraChange(position: CameraPosition?) {
                    // 地图移动时，更新覆盖层的变换
                    pulseOverlay.invalidate()
                    // 通知 Flutter 相机正在移动
                    methodChannel.invokeMethod("onCameraMove", null)
                }

                override fun onCameraChangeFinish(position: CameraPosition?) {
                    // 地图移动结束后，更新覆盖层
                    position?.let {
                        // The zoom is stored first, so the rebuild below and later cluster taps
                        // use the settled value; a null position skips both, but the redraw and
                        // the Dart event still happen.
                        currentZoom = it.zoom
                        // With clustering off or no items, the markers on screen are left as they
                        // are.
                        if (isClusteringEnabled && clusterItems.isNotEmpty()) {
                            updateClusters()
                        }
                    }
                    pulseOverlay.invalidate()
                    // 通知 Flutter 相机移动结束
                    methodChannel.invokeMethod("onCameraMoveEnd", null)
                }
            })
            Log.d(TAG, "Camera change listener set")

            // 设置位置更新监听
            aMap.setOnMyLocationChangeListener { location ->
                location?.let {
                    // Every non-null fix is stored, handed to the overlay and restarts the pulse.
                    val latLng = LatLng(it.latitude, it.longitude)
                    userLocation = latLng
                    pulseOverlay.updateUserLocation(latLng)
                    pulseOverlay.startPulse()
                }
            }
            Log.d(TAG, "Location change listener set")
        } catch (e: Exception) {
            Log.e(TAG, "Error in AMapView init", e)
            throw e
        }
    }

    /**
     * 创建聚合标记图标（显示数量）
     */
    private fun createClusterIcon(count: Int, size: Int = 60): android.graphics.Bitmap {
        // With the default size 60: center 30, fill radius 26 and white disc radius 29, leaving a
        // 3-pixel white ring and a 1-pixel transparent margin.
        val bitmap = android.graphics.Bitmap.createBitmap(
            size,
            size,
            android.graphics.Bitmap.Config.ARGB_8888
        )
        val canvas = android.graphics.Canvas(bitmap)

        // 根据数量选择颜色
        val color = when {
            // The fill is picked by count: 7 gets the first colour, 30 the second, 50 the third,
            // and 100 or more the last.
            count < 10 -> Color.parseColor("#FF4757")  // 小聚合 - 红色
            count < 50 -> Color.parseColor("#FF6B81")  // 中等聚合 - 粉红色
            count < 100 -> Color.parseColor("#FF8FA3") // 大聚合 - 淡粉色
            else -> Color.parseColor("#FFA3B5")        // 超大聚合 - 浅粉色
        }

        // 绘制圆形背景（带白色边框）
        val borderPaint = android.graphics.Paint().apply {
            isAntiAlias = true
            this.color = Color.WHITE
            style = android.graphics.Paint.Style.FILL
        }
        val fillPaint = android.graphics.Paint().apply {
            isAntiAlias = true
            this.color = color
            style = android.graphics.Paint.Style.FILL
        }

        val center = size / 2f
        val radius = center - 4f

        // 先画白色边框
        canvas.drawCircle(center, center, radius + 3f, borderPaint)
        // 再画填充色
        canvas.drawCircle(center, center, radius, fillPaint)

        // 绘制数字
        val textPaint = android.graphics.Paint().apply {
            isAntiAlias = true
            this.color = Color.WHITE
            // Text shrinks as the label grows: 24 below 10, 20 below 100, 16 otherwise.
            textSize = when {
                count < 10 -> 24f
                count < 100 -> 20f
                else -> 16f
            }
            textAlign = android.graphics.Paint.Align.CENTER
            isFakeBoldText = true
        }

        // 计算文字位置（居中）
        val text = if (count > 999) "999+" else count.toString()
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are vertically centred on the disc.
        val textY = center - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(text, center, textY, textPaint)

        return bitmap
    }

    /**
     * 创建自定义标记图标 (Bitmap)
     */
    private fun createMarkerIcon(size: Int = 24): android.graphics.Bitmap {
        val bitmap = android.graphics.Bitmap.createBitmap(
            size,
            size,
            android.graphics.Bitmap.Config.ARGB_8888
        )
        val canvas = android.graphics.Canvas(bitmap)

        // 绘制圆形标记
        val circlePaint = android.graphics.Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#FF4757")
            style = android.graphics.Paint.Style.FILL
        }

        val borderPaint = android.graphics.Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = android.graphics.Paint.Style.FILL
        }

        // With size 24: center 12, the white disc has radius 12 and fills the bitmap, and the red
        // disc has radius 10, giving a 2-pixel white ring.
        val center = size / 2f
        // 画白色边框
        canvas.drawCircle(center, center, center - 2f + 2f, borderPaint)
        // 画内部红色
        canvas.drawCircle(center, center, center - 2f, circlePaint)

        return bitmap
    }

    /**
     * 创建用户位置标记图标 (Bitmap)
     */
    private fun createUserLocationIcon(size: Int = 70): android.graphics.Bitmap {
        val bitmap = android.graphics.Bitmap.createBitmap(
            size,
            size,
            android.graphics.Bitmap.Config.ARGB_8888
        )
        val canvas = android.graphics.Canvas(bitmap)

        // 绘制小圆点
        val circlePaint = android.graphics.Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#0A84FF")
            style = android.graphics.Paint.Style.FILL
        }
        val borderPaint = android.graphics.Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = android.graphics.Paint.Style.FILL
        }

        val center = size / 2f
        // With size 70: center 35, blue radius 27 and white radius 35, so an 8-pixel white ring
        // reaches the bitmap edge.
        val radius = center - 8f

        // 白色边框 + 蓝色内芯
        canvas.drawCircle(center, center, radius + 8f, borderPaint)
        canvas.drawCircle(center, center, radius, circlePaint)

        return bitmap
    }

    /**
     * Applies the fixed look and gestures, the initial camera from the creation params and the
     * location dot style; errors are logged and rethrown into the constructor's catch.
     */
    private fun initMap(params: Map<String?, Any?>?) {
        try {
            Log.d(TAG, "Starting map initialization")

            // 设置地图类型
            aMap.mapType = AMap.MAP_TYPE_NORMAL
            Log.d(TAG, "Map type set to NORMAL")

            // 配置 UI 设置
            val uiSettings = aMap.uiSettings
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isCompassEnabled = false
            uiSettings.isScaleControlsEnabled = false
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.isRotateGesturesEnabled = true
            uiSettings.isScrollGesturesEnabled = true
            uiSettings.isTiltGesturesEnabled = true
            uiSettings.isZoomGesturesEnabled = true
            Log.d(TAG, "UI settings configured")

            // 设置地图加载完成回调
            aMap.setOnMapLoadedListener {
                Log.d(TAG, "Map loaded successfully!")
            }

            // 如果有初始参数，设置初始位置和缩放级别
            if (params != null) {
                // as? Number accepts Dart ints and doubles alike and converts either one.
                val latitude = (params["latitude"] as? Number)?.toDouble() ?: 39.9042
                val longitude = (params["longitude"] as? Number)?.toDouble() ?: 116.4074
                val zoom = (params["zoom"] as? Number)?.toFloat() ?: 12f

                Log.d(TAG, "Setting initial position: $latitude, $longitude, zoom: $zoom")
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    LatLng(latitude, longitude),
                    zoom
                )
                aMap.moveCamera(cameraUpdate)
                // Set directly because clustering reads currentZoom rather than the live camera.
                currentZoom = zoom
            }

            // 设置定位样式 (蓝点)
            val myLocationStyle = MyLocationStyle()
            // This style sets only how the location dot looks and that fixes come every 2000 ms;
            // whether it shows is switched by setMyLocationEnabled.
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
            myLocationStyle.interval(2000) // 设置定位间隔
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(createUserLocationIcon())) // 自定义图标
            // The accuracy circle gets transparent stroke and fill plus zero stroke width, so only
            // the icon and the pulse overlay mark the location.
            myLocationStyle.strokeColor(Color.TRANSPARENT) // 不显示圆圈
            myLocationStyle.radiusFillColor(Color.TRANSPARENT) // 不填充圆圈
            myLocationStyle.strokeWidth(0f) // 边框宽度为0
            aMap.myLocationStyle = myLocationStyle
            Log.d(TAG, "Location style configured with custom pulse overlay")

            Log.d(TAG, "Map initialized successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing map", e)
            throw e
        }
    }

    /**
     * 更新聚合标记
     */
    private fun updateClusters() {
        // Full rebuild: all markers are removed and the map emptied first, then one marker is
        // added per cluster, so nothing from an earlier zoom or item set stays on the map.
        Log.d(TAG, "Updating clusters with ${clusterItems.size} items at zoom $currentZoom")

        // 清除现有标记
        markers.values.forEach { it.remove() }
        markers.clear()

        // 计算聚合
        val clusters = clusterManager.cluster(clusterItems, currentZoom)
        Log.d(TAG, "Generated ${clusters.size} clusters")

        // 添加聚合标记
        clusters.forEachIndexed { index, cluster ->
            val markerOptions: MarkerOptions

            // A single-item cluster is drawn like an unclustered point and keyed by its item id,
            // which lets removeMarker find it. Larger groups get a cluster_ id from their position
            // in this result, such as cluster_0 or cluster_1, and that id can change between
            // rebuilds.
            if (cluster.isSingleItem) {
                // 单个标记点
                val item = cluster.items.first()
                markerOptions = MarkerOptions()
                    .position(item.position)
                    .title(item.id)
                    .icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon()))
                    .draggable(false)

                val marker = aMap.addMarker(markerOptions)
                // A null from addMarker leaves the id without a marker.
                marker?.let { markers.put(item.id, it)?.remove() }
            } else {
                // 聚合点
                val clusterId = "cluster_$index"
                markerOptions = MarkerOptions()
                    .position(cluster.position)
                    .title(clusterId)
                    .icon(BitmapDescriptorFactory.fromBitmap(createClusterIcon(cluster.size)))
                    .draggable(false)

                val marker = aMap.addMarker(markerOptions)
                marker?.let { markers[clusterId] = it }
            }
        }

        Log.d(TAG, "Added ${markers.size} markers to map")
    }

    override fun getView(): View {
        return containerView
    }

    /**
     * Stops the overlay animation, runs the map's pause and destroy in that order, then detaches
     * the handler so Dart calls no longer reach the destroyed map.
     */
    override fun dispose() {
        // 清理资源
        pulseOverlay.stopPulse()
        mapView.onPause()
        mapView.onDestroy()
        // 取消方法通道监听
        methodChannel.setMethodCallHandler(null)
    }

    /**
     * Every branch answers result exactly once: success, an INVALID_ARGS error naming the first
     * missing argument, or notImplemented for unknown method names.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "Method called: ${call.method}")
        when (call.method) {
            "setMyLocationEnabled" -> {
                // A missing flag counts as true, here and in setClusteringEnabled.
                val enabled = call.argument<Boolean>("enabled") ?: true
                Log.d(TAG, "Setting my location enabled: $enabled")
                aMap.isMyLocationEnabled = enabled
                // The ring at the last fix is hidden; the next fix shows and starts it again.
                if (!enabled) {
                    pulseOverlay.stopPulse()
                    pulseOverlay.updateUserLocation(null)
                }
                result.success(true)
            }
            "moveCamera" -> {
                // Coordinates are read as Double; zoom is optional and defaults to 12.
                val latitude = call.argument<Double>("latitude")
                if (latitude != null) {
                    val longitude = call.argument<Double>("longitude")
                    if (longitude != null) {
                        val zoom = call.argument<Double>("zoom")?.toFloat() ?: 12f
                        Log.d(TAG, "Moving camera to: $latitude, $longitude, zoom: $zoom")
                        // Set before the animation ends, so a cluster tap mid-animation already
                        // steps from the target zoom; onCameraChangeFinish later overwrites it
                        // with the settled value.
                        currentZoom = zoom
                        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            LatLng(latitude, longitude),
                            zoom
                        )
                        aMap.animateCamera(cameraUpdate)
                        result.success(true)
                    } else {
                        result.error("INVALID_ARGS", "Missing longitude", null)
                    }
                } else {
                    result.error("INVALID_ARGS", "Missing latitude", null)
                }
            }
            "addMarker" -> {
                // The required arguments are checked in the order id, latitude, longitude; the
                // first one missing is reported and nothing is added.
                val markerId = call.argument<String>("id")
                if (markerId == null) {
                    result.error("INVALID_ARGS", "Missing id", null)
                    return
                }
                val latitude = call.argument<Double>("latitude")
                if (latitude == null) {
                    result.error("INVALID_ARGS", "Missing latitude", null)
                    return
                }
                val longitude = call.argument<Double>("longitude")
                if (longitude == null) {
                    result.error("INVALID_ARGS", "Missing longitude", null)
                    return
                }

                Log.d(TAG, "Adding marker: $markerId at $latitude, $longitude")
                // 创建聚合项目
                val clusterItem = ClusterItem(
                    id = markerId,
                    position = LatLng(latitude, longitude)
                )
                // Ids are not checked for uniqueness, so the same id can be added more than once;
                // markers keeps only the last Marker per id, and the one it replaces is removed.
                clusterItems.add(clusterItem)

                // 如果启用了聚合，更新聚合标记
                if (isClusteringEnabled) {
                    // The rebuild places the new point into a cluster at once, without waiting for
                    // a camera move.
                    updateClusters()
                } else {
                    // 不使用聚合，直接添加标记
                    val markerOptions = MarkerOptions()
                        .position(LatLng(latitude, longitude))
                        .title(markerId)
                        .icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon()))
                        .draggable(false)
                    // Without clustering the point is drawn on its own and keyed by its id.
                    val marker = aMap.addMarker(markerOptions)
                    marker?.let { markers.put(markerId, it)?.remove() }
                }
                result.success(true)
            }
            "removeMarker" -> {
                val markerId = call.argument<String>("id")
                if (markerId != null) {
                    // Every item with this id leaves clusterItems and its marker leaves the map;
                    // with clustering on, the rebuild then regroups the remaining items.
                    Log.d(TAG, "Removing marker: $markerId")
                    // 从聚合项目中移除
                    clusterItems.removeAll { matchesId(markerId, it) }
                    // 从标记中移除
                    markers[markerId]?.remove()
                    markers.remove(markerId)

                    // 如果启用了聚合，更新聚合标记
                    if (isClusteringEnabled) {
                        updateClusters()
                    }
                    result.success(true)
                } else {
                    result.error("INVALID_ARGS", "Missing id", null)
                }
            }
            "clearMarkers" -> {
                Log.d(TAG, "Clearing all markers")
                // Both collections are emptied and every marker removed; with nothing left, no
                // rebuild is needed.
                clusterItems.clear()
                markers.values.forEach { it.remove() }
                markers.clear()
                result.success(true)
            }
            "setClusteringEnabled" -> {
                val enabled = call.argument<Boolean>("enabled") ?: true
                Log.d(TAG, "Setting clustering enabled: $enabled")
                // Switching changes only how the same clusterItems are drawn, never the items
                // themselves.
                isClusteringEnabled = enabled

                // On: rebuild clusters at currentZoom. Off: drop all markers and draw one per
                // item.
                if (enabled) {
                    // 启用聚合
                    updateClusters()
                } else {
                    // 禁用聚合，显示所有标记
                    markers.values.forEach { it.remove() }
                    markers.clear()

                    // 直接显示所有 ClusterItems 的标记
                    clusterItems.forEach { item ->
                        val markerOptions = MarkerOptions()
                            .position(item.position)
                            .title(item.id)
                            .icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon()))
                            .draggable(false)
                        val marker = aMap.addMarker(markerOptions)
                        marker?.let { markers.put(item.id, it)?.remove() }
                    }
                }
                result.success(true)
            }
            "getCameraPosition" -> {
                Log.d(TAG, "Getting camera position")
                // Reads the live camera, which can differ from currentZoom while an animation is
                // running.
                val cameraPosition = aMap.cameraPosition
                result.success(
                    mapOf(
                        "latitude" to cameraPosition.target.latitude,
                        "longitude" to cameraPosition.target.longitude,
                        "zoom" to cameraPosition.zoom,
                        "tilt" to cameraPosition.tilt,
                        "bearing" to cameraPosition.bearing
                    )
                )
            }
            "getVisibleRegion" -> {
                Log.d(TAG, "Getting visible region")
                // Only two of the four corners are returned: far-right under northeast and
                // near-left under southwest.
                val visibleRegion = aMap.projection.visibleRegion
                // VisibleRegion 包含: farLeft, farRight, nearLeft, nearRight
                result.success(
                    mapOf(
                        "northeast" to mapOf(
                            "latitude" to visibleRegion.farRight.latitude,
                            "longitude" to visibleRegion.farRight.longitude
                        ),
                        "southwest" to mapOf(
                            "latitude" to visibleRegion.nearLeft.latitude,
                            "longitude" to visibleRegion.nearLeft.longitude
                        )
                    )
                )
            }
            "latLngToScreenPoint" -> {
                val latitude = call.argument<Double>("latitude")
                if (latitude != null) {
                    val longitude = call.argument<Double>("longitude")
                    if (longitude != null) {
                        Log.d(TAG, "Converting LatLng to screen point: $latitude, $longitude")
                        // Projects with the current camera; x and y are pixel positions within the
                        // map view, sent as doubles.
                        val point = aMap.projection.toScreenLocation(LatLng(latitude, longitude))
                        result.success(
                            mapOf(
                                "x" to point.x.toDouble(),
                                "y" to point.y.toDouble()
                            )
                        )
                    } else {
                        result.error("INVALID_ARGS", "Missing longitude", null)
                    }
                } else {
                    result.error("INVALID_ARGS", "Missing latitude", null)
                }
            }
            else -> {
                Log.w(TAG, "Method not implemented: ${call.method}")
                result.notImplemented()
            }
        }
    }

    companion object {
        /**
         * Whether [item] is the point that the marker [markerId] stands for.
         */
        fun matchesId(markerId: String, item: ClusterItem): Boolean = item.id == markerId
    }
}

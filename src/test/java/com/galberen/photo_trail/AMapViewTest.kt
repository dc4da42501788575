/*
 * Creates the map platform view through the engine's registered amap_view factory and lays it out
 * at 400×800. It then drives the view through its own method channel as Dart would, reading the
 * map object from the view's first child. The tests cover camera moves and the events they send,
 * screen projection, marker clustering and cluster icons, and marker taps. They also cover the
 * pulsing own-location ring, which stops, together with the channel, once the view is disposed.
 */
package com.galberen.photo_trail

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AMapViewTest {
    /**
     * The channel's suffix matches the view id 1 that create passes to the factory.
     */
    private val channel = "com.galberen.photo_trail/amap_view_1"
    private lateinit var messenger: BinaryMessenger
    private lateinit var view: PlatformView
    /**
     * Reads the map from the root's first child, which must be a MapView; the pulse view sits at
     * index 1.
     */
    private val map: AMap get() = ((view.getView() as ViewGroup).getChildAt(0) as MapView).map

    private fun create(args: Any?): PlatformView {
        // Every view gets a new activity and engine, and messenger switches to that engine, so a
        // test that calls create again talks to the new view.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val engine = activity.flutterEngine!!
        messenger = engine.dartExecutor.binaryMessenger
        return engine.platformViewsController.registry.getFactory("amap_view")!!.create(activity, 1, args).also {
            val root = it.getView()
            // An exact 400×800 layout gives the map a size, which puts the camera target at the
            // centre point (200, 400) that later checks expect.
            root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 400, 800)
        }
    }

    @Before
    fun setUp() {
        // The arguments are Doubles; getCameraPosition later reports zoom, tilt and bearing as
        // Floats.
        view = create(mapOf("latitude" to 31.23, "longitude" to 121.47, "zoom" to 14.0))
    }

    /**
     * Returns the call's single answer. Reply.answer throws if no answer or several arrived, so
     * each method here must have answered by the time send returns.
     */
    private fun call(method: String, arguments: Any? = null) = messenger.call(channel, method, arguments).answer

    private fun point(id: String, latitude: Double, longitude: Double) =
        call("addMarker", mapOf("id" to id, "latitude" to latitude, "longitude" to longitude))

    /**
     * Titles of the markers now on screen, in order: a lone marker shows its id, and a group shows
     * as cluster_0.
     */
    private fun shown() = map.mapScreenMarkers.map { it.title }

    /**
     * Keeps only calls sent on this view's channel, as a method name and raw arguments.
     */
    private fun toDart() = messenger.callsToDart.filter { it.first == channel }.map { it.second.method to it.second.arguments }

    @Test
    fun cameraStartsAtTheCreationParamsAndMoves() {
        // The Double zoom 14.0 comes back as the Float 14f, with tilt and bearing both 0.
        assertEquals(mapOf("latitude" to 31.23, "longitude" to 121.47, "zoom" to 14f, "tilt" to 0f, "bearing" to 0f),
            call("getCameraPosition"))

        assertEquals(true, call("moveCamera", mapOf("latitude" to 22.54, "longitude" to 114.06, "zoom" to 15.0)))
        // A single move sends onCameraMove and then onCameraMoveEnd, both without arguments.
        assertEquals(listOf("onCameraMove" to null, "onCameraMoveEnd" to null), toDart())
        val position = call("getCameraPosition") as Map<*, *>
        assertEquals(listOf(22.54, 114.06, 15f), listOf(position["latitude"], position["longitude"], position["zoom"]))

        // A move that lacks either coordinate fails with INVALID_ARGS.
        assertEquals("INVALID_ARGS", (call("moveCamera", mapOf("latitude" to 22.54)) as ErrorAnswer).code)
        assertEquals("INVALID_ARGS", (call("moveCamera", mapOf("longitude" to 114.06)) as ErrorAnswer).code)
    }

    @Test
    fun argsThatAreNotAMapKeepTheDefaultCamera() {
        view = create("not a map")
        // Arguments that are not a map are ignored: the target equals that of a fresh MapView.
        assertEquals(MapView(RuntimeEnvironment.getApplication()).map.cameraPosition.target, map.cameraPosition.target)
    }

    @Test
    fun screenPointsAndVisibleRegionFollowTheCamera() {
        // The camera target falls on the centre of the 400×800 layout.
        assertEquals(mapOf("x" to 200.0, "y" to 400.0), call("latLngToScreenPoint", mapOf("latitude" to 31.23, "longitude" to 121.47)))
        val east = call("latLngToScreenPoint", mapOf("latitude" to 31.23, "longitude" to 121.48)) as Map<*, *>
        val north = call("latLngToScreenPoint", mapOf("latitude" to 31.24, "longitude" to 121.47)) as Map<*, *>
        // Screen x grows eastward and y grows downward, so a point 0.01° east has a larger x and a
        // point 0.01° north has a smaller y.
        assertTrue((east["x"] as Double) > 200.0)
        assertTrue((north["y"] as Double) < 400.0)
        assertEquals("INVALID_ARGS", (call("latLngToScreenPoint", mapOf("latitude" to 31.23)) as ErrorAnswer).code)

        // The visible region's corners bracket the camera target on both axes.
        val region = call("getVisibleRegion") as Map<*, *>
        val northeast = region["northeast"] as Map<*, *>
        val southwest = region["southwest"] as Map<*, *>
        assertTrue((northeast["latitude"] as Double) > 31.23 && 31.23 > (southwest["latitude"] as Double))
        assertTrue((northeast["longitude"] as Double) > 121.47 && 121.47 > (southwest["longitude"] as Double))
    }

    @Test
    fun nearPointsShowAsOneClusterUntilZoomedInOrUngrouped() {
        // a and b lie 0.0005° apart, about 55 m, and merge at zoom 14, while c lies far off and
        // stays alone.
        point("a", 31.2300, 121.4700)
        point("b", 31.2305, 121.4700)
        point("c", 31.3000, 121.6000)
        assertEquals(listOf("cluster_0", "c"), shown())
        // Each of these maps lacks one of id, latitude or longitude, and each is refused.
        for (args in listOf(mapOf("latitude" to 1.0, "longitude" to 1.0), mapOf("id" to "d", "longitude" to 1.0), mapOf("id" to "d", "latitude" to 1.0))) {
            assertEquals("INVALID_ARGS", (call("addMarker", args) as ErrorAnswer).code)
        }

        // At zoom 19 the 55 m gap is enough to show all three markers separately; going back to
        // zoom 14 groups a and b again.
        call("moveCamera", mapOf("latitude" to 31.23, "longitude" to 121.47, "zoom" to 19.0))
        assertEquals(listOf("a", "b", "c"), shown())
        call("moveCamera", mapOf("latitude" to 31.23, "longitude" to 121.47, "zoom" to 14.0))
        assertEquals(listOf("cluster_0", "c"), shown())

        // With clustering off, every marker shows under its own id; turning clustering back on
        // groups a and b again.
        assertEquals(true, call("setClusteringEnabled", mapOf("enabled" to false)))
        assertEquals(listOf("a", "b", "c"), shown())
        call("setClusteringEnabled", mapOf("enabled" to true))
        assertEquals(listOf("cluster_0", "c"), shown())

        // Removing b leaves a alone, so no cluster remains; clearMarkers then empties the map.
        assertEquals(true, call("removeMarker", mapOf("id" to "b")))
        assertEquals(listOf("a", "c"), shown())
        assertEquals(true, call("clearMarkers"))
        assertEquals(emptyList<String>(), shown())
    }

    /**
     * Native graphics mode gives the icon bitmaps real pixels, so they can be compared and
     * sampled.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun clusterIconShowsItsCount() {
        point("a", 31.2300, 121.4700)
        point("b", 31.2305, 121.4700)
        val two = map.mapScreenMarkers.single().options.icon!!.bitmap
        // A third point in the same group replaces the icon with one that differs from the
        // two-item icon.
        point("d", 31.2301, 121.4700)
        val three = map.mapScreenMarkers.single().options.icon!!.bitmap
        assertFalse(two.sameAs(three))
        // Pixel (30, 8) of the three-item icon has the colour that this hex string parses to.
        assertEquals(Color.parseColor("#FF4757"), three.getPixel(30, 8))
    }

    @Test
    fun tapsReportAMarkerAndZoomIntoACluster() {
        point("a", 31.2300, 121.4700)
        point("b", 31.2305, 121.4700)
        point("c", 31.3000, 121.6000)

        // Clicking the lone marker c is handled and sends onMarkerTap with c's id.
        assertTrue(map.clickMarker(map.mapScreenMarkers.single { it.title == "c" }))
        assertEquals(listOf("onMarkerTap" to mapOf("markerId" to "c")), toDart())

        // Clicking the cluster moves the camera to the mean of a and b, (31.2300 + 31.2305) / 2 =
        // 31.23025, and to zoom 16 from the starting 14.
        map.clickMarker(map.mapScreenMarkers.single { it.title == "cluster_0" })
        assertEquals(31.23025, map.cameraPosition.target.latitude, 1e-9)
        assertEquals(16f, map.cameraPosition.zoom)
    }

    @Test
    fun myLocationFixesPulseUntilDisposed() {
        // Frames come only as the clock moves, so idle() does not run the whole pulse at once; the
        // first frame after a start only fixes the start time.
        ShadowChoreographer.setPaused(true)
        val application = RuntimeEnvironment.getApplication()
        // Permission, location and the GPS provider are set up here because setUp does not do it
        // for the view.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = shadowOf(application.getSystemService(LocationManager::class.java))
        locationManager.setLocationEnabled(true)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        // The channel answers true when the my-location layer is enabled.
        assertEquals(true, call("setMyLocationEnabled", mapOf("enabled" to true)))
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2304
            longitude = 121.4737
        })
        // Running the main looper delivers the fix to the view.
        shadowOf(Looper.getMainLooper()).idle()

        val pulse = (view.getView() as ViewGroup).getChildAt(1)
        // The ring's centre must equal the fix's projected screen point.
        val fix = map.projection.toScreenLocation(LatLng(31.2304, 121.4737))
        val first = drawnRing(pulse)
        assertEquals(listOf(fix.x.toFloat(), fix.y.toFloat()), listOf(first.centerX, first.centerY))
        // Half a second of frames makes the ring's radius grow.
        frames()
        val later = drawnRing(pulse).radius
        assertTrue("$later after ${first.radius}", later > first.radius)

        // After dispose, the same frames leave the radius unchanged, and the channel answers
        // notImplemented.
        view.dispose()
        frames()
        assertEquals(later, drawnRing(pulse).radius)
        assertEquals(NOT_IMPLEMENTED, call("getCameraPosition"))
    }

    /**
     * Two 250 ms advances, so that frames after the first one, which only fixes the start time,
     * actually animate.
     */
    private fun frames() = repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }

    /**
     * Draws the pulse on a fresh canvas the size of the layout and returns the first circle that
     * Robolectric's canvas shadow recorded.
     */
    private fun drawnRing(pulse: View): ShadowCanvas.CirclePaintHistoryEvent {
        val canvas = Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888))
        pulse.draw(canvas)
        return shadowOf(canvas).getDrawnCircle(0)
    }
}

/*
 * Drives the location method channel through a real activity's Flutter engine, with Robolectric's
 * shadow LocationManager acting as the GPS device. Each test calls methods the way Dart would and
 * feeds fixes through steps, which also advances the main looper's clock. It then reads the
 * replies and the calls the plugin sent back to Dart. Under ascending name order, the test whose
 * name starts with "before" runs first, while no fix exists yet.
 */
package com.galberen.photo_trail

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The SDK keeps its last fix in static fields, which Robolectric's class loader shares between the
 * tests, and answers with that fix while it has one: the test before any fix runs first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AMapPluginTest {
    private val channel = "com.galberen.photo_trail/amap"
    private lateinit var messenger: BinaryMessenger
    private val application get() = RuntimeEnvironment.getApplication()
    private val gps get() = shadowOf(application.getSystemService(LocationManager::class.java))

    @Before
    fun setUp() {
        // Location and the GPS provider are switched on before every test; only some tests also
        // grant the permission.
        gps.setLocationEnabled(true)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Each test builds a fresh activity, whose engine registers the plugins, and talks through
        // that engine's messenger.
        messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor.binaryMessenger
    }

    /**
     * An answer can arrive later than the call, so tests read the returned Reply only after
     * stepping the clock.
     */
    private fun call(method: String) = messenger.call(channel, method)

    /**
     * Lists every call sent to Dart, on any channel, as a method name and an argument map; a call
     * whose arguments are not a map makes this throw.
     */
    private fun toDart() = messenger.callsToDart.map { it.second.method to it.second.arguments as Map<*, *> }

    /**
     * Moves the main clock 1.1 s at a time until [done] holds or [most] steps passed. Before each
     * step the device reports a GPS fix at [fix], when given, once the SDK listens, and the SDK's
     * own threads get a little real time.
     */
    private fun steps(fix: Pair<Double, Double>?, most: Int = 20, done: () -> Boolean = { false }) {
        // done is checked before each step, so a condition that already holds costs no step.
        // Running out of steps returns quietly and leaves the failure to the caller's asserts.
        repeat(most) {
            if (done()) return
            if (fix != null) {
                // Waits up to one second of real time, polling every 10 ms, for a GPS listener to
                // register, and simulates the fix anyway once that time has passed.
                val deadline = System.nanoTime() + 1_000_000_000L
                while (gps.getLocationUpdateListeners().isEmpty() && System.nanoTime() < deadline) Thread.sleep(10)
                gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = fix.first
                    longitude = fix.second
                    accuracy = 5f
                    time = System.currentTimeMillis()
                    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    altitude = 50.0
                    // A device's GPS fix names its satellites; the SDK takes one without them as mocked.
                    extras = Bundle().apply { putInt("satellites", 8) }
                })
            }
            Thread.sleep(100)
            // Each step moves the main looper's clock 1.1 s and runs whatever fell due, so the
            // default 20 steps cover 22 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        }
    }

    /**
     * Counts the calls that reached Dart, reports three fixes at another place, and checks that
     * the count did not grow. With no listener registered, each of the three steps waits its full
     * second of real time.
     */
    private fun assertAFixElsewhereSendsNothingMore() {
        val sent = messenger.callsToDart.size
        steps(22.54 to 114.06, most = 3)
        assertEquals(sent, messenger.callsToDart.size)
    }

    @Test
    fun currentLocationAnswersTheConvertedFix() {
        // Fine location is granted, and initLocation is never called, yet getCurrentLocation still
        // answers.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val reply = call("getCurrentLocation")
        // Stepping stops as soon as the reply holds its answer.
        steps(39.9 to 116.4) { reply.answers.isNotEmpty() }

        val fix = reply.answer as Map<*, *>
        // The answer is not the raw fix: 39.9, 116.4 goes in and about 39.9014, 116.4062 comes
        // back, within 1e-4.
        assertEquals(39.9014, fix["latitude"] as Double, 1e-4)
        assertEquals(116.4062, fix["longitude"] as Double, 1e-4)
        assertEquals(5f, fix["accuracy"])
        assertEquals(1, fix["locationType"])
        // All six address fields are present as empty strings, neither missing nor null.
        assertEquals(List(6) { "" }, listOf("address", "province", "city", "district", "street", "streetNum").map { fix[it] })
    }

    @Test
    fun beforeAnyFixWithoutPermissionTheSdkErrorReachesDart() {
        // No permission is granted in this test, so init and start run without location access.
        call("initLocation")
        call("startLocation")
        // With no fix given, stepping waits only for the first call to Dart, which must be the
        // error event carrying errorCode 12.
        steps(null) { messenger.callsToDart.isNotEmpty() }
        assertEquals("onLocationError" to 12, toDart().first().let { it.first to it.second["errorCode"] })

        val reply = call("getCurrentLocation")
        steps(null) { reply.answers.isNotEmpty() }
        // getCurrentLocation reports the same failure as a LOCATION_ERROR reply whose message
        // begins with the code; if the prefix check fails, the whole answers list is printed.
        assertEquals("LOCATION_ERROR", (reply.answer as ErrorAnswer).code)
        assertTrue(reply.answers.toString(), (reply.answer as ErrorAnswer).message!!.startsWith("ErrorCode: 12,"))
    }

    @Test
    fun initAgainStopsTheClientThatRuns() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        call("initLocation")
        call("startLocation")
        steps(39.9 to 116.4) { toDart().isNotEmpty() }
        // initLocation is called again while the first client is running; after this, fixes must
        // no longer reach Dart.
        call("initLocation")
        assertAFixElsewhereSendsNothingMore()
    }

    @Test
    fun locationUpdatesRunFromStartToStop() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // initLocation and startLocation both answer true right away, before any fix.
        assertEquals(true, call("initLocation").answer)
        assertEquals(true, call("startLocation").answer)
        steps(39.9 to 116.4) { toDart().isNotEmpty() }
        // This fix lies 0.0002° further north. Stepping continues until the newest update shows a
        // latitude above 39.9015, since updates for the first position can still come first.
        steps(39.9002 to 116.4) { toDart().size > 1 && toDart().last().second["latitude"] as Double > 39.9015 }

        // Rounding to four decimals and dropping repeats leaves one onLocationChanged per
        // position, in order: 39.9 becomes 399014 and 39.9002 becomes 399016.
        val latitudes = toDart().map { it.first to Math.round((it.second["latitude"] as Double) * 10000) }
        assertEquals(listOf("onLocationChanged" to 399014L, "onLocationChanged" to 399016L), latitudes.distinct())
        // stopLocation answers true, and later fixes send nothing.
        assertEquals(true, call("stopLocation").answer)
        assertAFixElsewhereSendsNothingMore()
    }

    @Test
    fun startBeforeInitSendsNothing() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // startLocation answers true even though no client was initialised, yet three steps with a
        // fix send nothing to Dart on any channel.
        assertEquals(true, call("startLocation").answer)
        steps(39.9 to 116.4, most = 3)
        assertEquals(emptyList<Any>(), messenger.callsToDart)
    }
}

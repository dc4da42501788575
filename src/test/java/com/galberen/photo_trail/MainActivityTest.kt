/*
 * Starts MainActivity under Robolectric and checks what it wires up: the map view factory plus the
 * location and share channels. It also checks picture-in-picture handling: the activity refuses to
 * enter that mode, and whenever it finds itself in it, it moves its task to the back. A
 * manufacturer check turns off preview screenshots.
 */
package com.galberen.photo_trail

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startRegistersTheMapViewAndBothChannels() {
        val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!
        assertTrue(engine.platformViewsController.registry.getFactory("amap_view") is AMapViewFactory)
        val messenger = engine.dartExecutor.binaryMessenger

        // stopLocation answers true even though nothing was started.
        assertEquals(true, messenger.call("com.galberen.photo_trail/amap", "stopLocation").answer)
        // Unknown methods answer notImplemented on both channels.
        assertEquals(NOT_IMPLEMENTED, messenger.call("com.galberen.photo_trail/amap", "fly").answer)
        val share = "com.galberen.photo_trail/native_share"
        // An empty argument map for shareText gives INVALID_ARGUMENT, a different code from the
        // view channel's INVALID_ARGS.
        assertEquals("INVALID_ARGUMENT", (messenger.call(share, "shareText", emptyMap<String, Any>()).answer as ErrorAnswer).code)
        assertEquals(NOT_IMPLEMENTED, messenger.call(share, "fly").answer)
    }

    @Test
    fun pictureInPictureIsRefusedAndLeft() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The params overload returns false, and the task stays in front.
        assertFalse(activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build()))
        assertFalse(shadowOf(activity).isTaskMovedToBack)

        // Being told that the mode has turned on is enough to move the task back.
        activity.onPictureInPictureModeChanged(true, Configuration())
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun resumeOrNewIntentInPictureInPictureMovesTheTaskBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The activity is paused first, so the following resume runs while it counts as in
        // picture-in-picture.
        controller.pause()
        inPictureInPicture(controller.get())
        controller.resume()
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack)

        val other = Robolectric.buildActivity(MainActivity::class.java).setup()
        inPictureInPicture(other.get())
        // A new intent delivered in picture-in-picture also moves the task back.
        other.newIntent(Intent())
        assertTrue(shadowOf(other.get()).isTaskMovedToBack)
    }

    /** The system's part: Robolectric's activity takes the old entry as being in PiP. */
    @Suppress("DEPRECATION")
    private fun inPictureInPicture(activity: MainActivity) = activity.enterPictureInPictureMode()

    @Test
    fun vivoDeviceDisablesPreviewScreenshots() {
        // With the manufacturer set as here, starting the activity logs this success line under
        // the MainActivity tag; on failure the logs are printed.
        ShadowBuild.setManufacturer("vivo")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val logs = ShadowLog.getLogsForTag("MainActivity").map { it.msg }
        assertTrue(logs.toString(), "Successfully disabled preview screenshots" in logs)
    }
}

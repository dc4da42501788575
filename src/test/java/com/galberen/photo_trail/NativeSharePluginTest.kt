package com.galberen.photo_trail

import android.content.Intent
import android.net.Uri
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NativeSharePluginTest {
    private val channel = "com.galberen.photo_trail/native_share"
    private val application get() = RuntimeEnvironment.getApplication()
    private lateinit var messenger: BinaryMessenger

    @Before
    fun setUp() {
        messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor.binaryMessenger
    }

    private fun call(method: String, arguments: Map<String, Any>) = messenger.call(channel, method, arguments).answer

    /** The intent inside the chooser that the plugin started. */
    private fun shared(): Intent {
        // Takes the next started activity from the shadow's queue, so each share must be read once
        // and in order.
        val chooser = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    private fun shareFile(name: String): Intent {
        // The file's contents are its own name, so the copy can be compared byte for byte.
        val file = File(application.filesDir, name).apply { writeBytes(name.toByteArray()) }
        assertEquals(true, call("shareFile", mapOf("filePath" to file.path, "mimeType" to "image/*")))
        return shared()
    }

    private fun copies() = application.cacheDir.listFiles()!!.filter { it.name.startsWith("share_") }

    @Test
    fun shareFileSendsACacheCopyThroughTheFileProvider() {
        val intent = shareFile("photo.JPG")
        val copy = copies().single()
        // The copy is named share_ plus digits with a lower-cased extension, so photo.JPG becomes
        // share_<n>.jpg.
        assertTrue(copy.name, copy.name.matches(Regex("share_\\d+\\.jpg")))
        assertArrayEquals("photo.JPG".toByteArray(), copy.readBytes())

        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("image/jpeg", intent.type)
        // The URI holds the file provider's authority, its cache path and the copy's file name.
        val uri = Uri.parse("content://com.galberen.photo_trail.fileprovider/cache/${copy.name}")
        @Suppress("DEPRECATION")
        assertEquals(uri, intent.getParcelableExtra(Intent.EXTRA_STREAM))
        assertEquals(uri, intent.clipData!!.getItemAt(0).uri)
        // The URI is set both as the stream extra and as the clip data, and the intent grants read
        // access to it.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun movieIsSentAsQuicktime() {
        val intent = shareFile("clip.mov")
        assertEquals("video/quicktime", intent.type)
        assertTrue(copies().single().name.endsWith(".mov"))
    }

    @Test
    fun onlyTheFiveNewestCopiesStay() {
        // Seven older copies with modification times 1 s to 7 s after the epoch, share_1 being the
        // oldest.
        val old = (1..7).map { i ->
            File(application.cacheDir, "share_$i.jpg").apply { writeText("$i"); setLastModified(i * 1000L) }
        }
        shareFile("photo.jpg")
        // Expected are share_3 to share_7 plus the new copy, identified as the file modified last;
        // the two oldest, share_1 and share_2, are gone.
        assertEquals((old.drop(2).map { it.name } + copies().maxBy { it.lastModified() }.name).sorted(), copies().map { it.name }.sorted())
    }

    @Test
    fun shareFileRefusesAMissingPath() {
        // A call without filePath gives INVALID_ARGUMENT, while a path to a missing file fails as
        // SHARE_FAILED.
        assertEquals("INVALID_ARGUMENT", (call("shareFile", emptyMap()) as ErrorAnswer).code)
        assertEquals("SHARE_FAILED", (call("shareFile", mapOf("filePath" to "/nowhere/photo.jpg")) as ErrorAnswer).code)
    }

    @Test
    fun shareTextStartsTheChooserWithTextAndSubject() {
        // shareText answers true and starts a chooser around a plain-text send intent.
        assertEquals(true, call("shareText", mapOf("text" to "Hello", "subject" to "Trip")))
        val intent = shared()
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "Hello", "Trip"),
            listOf(intent.action, intent.type, intent.getStringExtra(Intent.EXTRA_TEXT), intent.getStringExtra(Intent.EXTRA_SUBJECT)))
    }
}

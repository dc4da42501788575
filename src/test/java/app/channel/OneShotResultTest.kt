/*
 * Checks OneShotResult, which is given a MethodCall and a Reply. Outcomes sent from a background
 * thread reach the reply only when the main looper runs, and only the first of them arrives.
 */
package app.channel

import android.os.Looper
import com.galberen.photo_trail.Reply
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class OneShotResultTest {
    @Test
    fun onlyTheFirstReplyArrivesOnTheMainLooper() {
        val reply = Reply()
        val result = OneShotResult(MethodCall("pick", null), reply)
        thread {
            result.success("a")
            result.error("FAILED", "late", null)
            result.success("b")
        }.join()
        // The thread has been joined, yet the reply stays empty until the main looper is idled.
        assertEquals(emptyList<Any?>(), reply.answers)

        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>("a"), reply.answers)
    }
}

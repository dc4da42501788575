/*
 * Tests two share helpers under Robolectric. The first test checks that ShareResultListener
 * answers its Reply exactly once, using the target that SharePlusPendingIntent recorded from the
 * chooser. The second checks that ShareProviderAuthority derives the provider authority from the
 * app's package when given an activity or only an application context, and returns a TimeMark when
 * given a TestTimeSource and 1.
 */
package share

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.galberen.photo_trail.MainActivity
import com.galberen.photo_trail.Reply
import core.ContextHolder
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TestTimeSource
import kotlin.time.TimeMark

@RunWith(RobolectricTestRunner::class)
class ShareHelpersTest {
    @Test
    fun shareResultAnswersOnceWithTheChosenTarget() {
        val reply = Reply()
        val listener = ShareResultListener().apply {
            result = reply
            handled = AtomicBoolean(false)
        }
        // The broadcast imitates the system chooser reporting its pick. The receiver keeps the
        // chosen component in flattened form, and the assertion below expects exactly that string
        // as the answer.
        SharePlusPendingIntent().onReceive(RuntimeEnvironment.getApplication(), Intent().putExtra(
            Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.unflattenFromString("com.example.chat/.ShareActivity")))

        assertTrue(listener.onActivityResult(22643, Activity.RESULT_OK, null))
        // A repeated result with the same code is still claimed, but the listener must not add a
        // second answer.
        assertTrue(listener.onActivityResult(22643, Activity.RESULT_OK, null))
        assertEquals(listOf("com.example.chat/.ShareActivity"), reply.answers)
        // The listener does not claim other request codes, so they stay free for other listeners.
        assertFalse(listener.onActivityResult(1, Activity.RESULT_OK, null))
    }

    @Test
    fun providerAuthorityComesFromThePackageOrTheTimeSource() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val authority = "com.galberen.photo_trail.flutter.share_provider"
        assertEquals(authority, ShareProviderAuthority(ContextHolder(activity = activity), 0)())
        assertEquals(authority, ShareProviderAuthority(ContextHolder(context = RuntimeEnvironment.getApplication()), 0)())

        val source = TestTimeSource()
        val mark = ShareProviderAuthority(source, 1)() as TimeMark
        // Advancing the test clock by 3 s must show as exactly 3 s elapsed on the mark returned
        // above.
        source += 3.seconds
        assertEquals(3.seconds, mark.elapsedNow())
    }
}

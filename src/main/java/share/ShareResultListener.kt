/*
 * Answers a pending Flutter method call once the share activity returns with its request code.
 */
package share

import android.content.Intent
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.util.concurrent.atomic.AtomicBoolean

private const val SHARE_REQUEST_CODE = 22643

class ShareResultListener : PluginRegistry.ActivityResultListener {
    var result: MethodChannel.Result? = null
    /**
     * Must be assigned before any activity result arrives, or reading it throws.
     */
    lateinit var handled: AtomicBoolean

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        if (requestCode == SHARE_REQUEST_CODE) {
            val sharedComponent = SharePlusPendingIntent.a
            // Only the first result for a shared flag replies; clearing result keeps the call from
            // being answered twice.
            if (handled.compareAndSet(false, true)) {
                result?.success(sharedComponent)
                result = null
            }
            // Returning true claims this request code, and any other code returns false.
            return true
        }
        return false
    }
}

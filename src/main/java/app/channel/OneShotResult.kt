package app.channel

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Delivers at most one result (success or error) per call.
 * Replies are posted to the main handler.
 */
class OneShotResult(
    private val call: MethodCall,
    private val result: MethodChannel.Result
) {
    /**
     * Set before the reply is posted, so a second call made before the first post has run is still
     * dropped; only the first success or error ever reaches the result.
     */
    private var replied = false

    @Synchronized
    fun success(value: Any?) {
        if (replied) {
            return
        }
        replied = true
        mainHandler.post { result.success(value) }
    }

    @Synchronized
    fun error(code: String, message: String?, details: Any?) {
        if (replied) {
            return
        }
        replied = true
        mainHandler.post { result.error(code, message, details) }
    }

    companion object {
        /**
         * One main-looper handler is shared by all instances, so replies arrive on the main thread
         * whatever thread calls success or error.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}

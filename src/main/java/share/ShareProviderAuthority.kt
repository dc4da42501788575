package share

import core.ContextHolder
import android.content.Context
import kotlin.time.AbstractLongTimeSource

class ShareProviderAuthority(val target: Any?, val kind: Int) : () -> Any? {
    /**
     * Kind 0 builds the authority from the package name, so it differs per app; other kinds take
     * the time source's current reading.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // Prefer the attached activity, fall back to the application context
            val ctx: Context = (target as ContextHolder).let { it.activity ?: it.context!! }
            "${ctx.packageName}.flutter.share_provider"
        }

        else -> (target as AbstractLongTimeSource).markNow()
    }
}

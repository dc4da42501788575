// Stand-in for the share plugin's receiver (a Flutter plugin, not served here): keeps the target
// that the user chose in the system chooser, flattened, in its static field `a`.
package dev.fluttercommunity.plus.share

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class SharePlusPendingIntent : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        a = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)?.flattenToShortString() ?: ""
    }

    companion object {
        @JvmField
        var a: String = ""
    }
}

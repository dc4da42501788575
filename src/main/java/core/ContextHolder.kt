package core

import android.app.Activity
import android.content.Context

/**
 * The attached activity, while there is one, and the application context.
 */
class ContextHolder(var activity: Activity? = null, var context: Context? = null)

// Stand-in for Flutter's platform views (no registry here serves the engine): factories are
// registered by view type; the Dart side's part is PlatformViewRegistry.getFactory.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
    fun getView(): View

    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec?) {
    abstract fun create(context: Context, id: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    private val factories = HashMap<String, PlatformViewFactory>()

    /** False when [viewTypeId] already has a factory, which stays. */
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewTypeId, factory) == null

    fun getFactory(viewTypeId: String): PlatformViewFactory? = factories[viewTypeId]
}

/**
 * Creates no views itself. Flutter's controller calls a factory's create when Dart asks for a
 * view.
 */
class PlatformViewsController {
    val registry = PlatformViewRegistry()
}

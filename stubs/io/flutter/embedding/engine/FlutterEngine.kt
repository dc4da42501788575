// Stand-in for the Flutter engine (no registry here serves it): its plugins, its platform view
// registry and the messenger of its Dart executor.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewsController

/**
 * Runs no Dart or native code, unlike Flutter's engine, which starts both.
 */
class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val platformViewsController = PlatformViewsController()
    val plugins = PluginRegistry(
        FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger)
    )
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}

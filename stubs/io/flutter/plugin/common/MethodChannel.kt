// Stand-in for Flutter's method channels (no registry here serves the engine). The messenger
// routes a channel name to its handler with no codec between; the Dart side's part is
// BinaryMessenger.send and BinaryMessenger.callsToDart.
package io.flutter.plugin.common

import android.content.Intent

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Each invokeMethod call that reached the Dart side, with its channel name, in order. */
    val callsToDart = mutableListOf<Pair<String, MethodCall>>()

    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** The Dart side's call on [channel]; a channel that nothing handles answers notImplemented. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler)
    }

    /**
     * The call is only recorded and nothing answers it. Flutter sends it encoded to Dart and may
     * report a reply.
     */
    fun invokeMethod(method: String, arguments: Any?) {
        messenger.callsToDart.add(name to MethodCall(method, arguments))
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}

class MethodCall(val method: String, val arguments: Any?) {
    /** The value under [key] of a map of arguments; null without arguments. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

/**
 * Encodes nothing here. Flutter's codec serialises values to bytes.
 */
class StandardMessageCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}

interface PluginRegistry {
    fun interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean
    }
}

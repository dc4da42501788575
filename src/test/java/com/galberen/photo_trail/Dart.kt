/*
 * Plays the Dart side of a method channel in tests. call sends a MethodCall and returns a Reply
 * that records each outcome in order: errors become ErrorAnswer without details, and
 * notImplemented becomes a fixed string.
 */
package com.galberen.photo_trail

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** What the Dart side got back for one call. */
class Reply : MethodChannel.Result {
    val answers = mutableListOf<Any?>()
    /**
     * single() throws when there is no answer or more than one, so reading this also checks that
     * the handler answered exactly once.
     */
    val answer: Any? get() = answers.single()

    override fun success(result: Any?) {
        answers.add(result)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answers.add(ErrorAnswer(errorCode, errorMessage))
    }

    override fun notImplemented() {
        answers.add(NOT_IMPLEMENTED)
    }
}

data class ErrorAnswer(val code: String, val message: String?)

const val NOT_IMPLEMENTED = "notImplemented"

/** The Dart side's call of [method] on [channel]. */
fun BinaryMessenger.call(channel: String, method: String, arguments: Any? = null): Reply =
    Reply().also { send(channel, MethodCall(method, arguments), it) }

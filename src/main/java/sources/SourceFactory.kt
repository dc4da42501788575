/*
 * Wraps a copy of a Utf8Buffer's current bytes in a ByteSource, so later writes do not change it.
 */
package sources

import bytes.ByteSource
import bytes.Utf8Buffer

object SourceFactory {
    /**
     * A source of the bytes written into [buffer] so far.
     */
    @JvmStatic
    fun parse(buffer: Utf8Buffer, flag: Boolean): ByteSource = ByteSource(buffer.toByteArray())
}

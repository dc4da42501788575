/*
 * Declares a codec hook that takes bytes, a value and a MessageDigest to update.
 */
package codec

import java.security.MessageDigest

interface StreamCodec {
    fun update(bytes: ByteArray, value: Any?, digest: MessageDigest)
}

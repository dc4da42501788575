/*
 * Collects strings as UTF-8 bytes in a growable in-memory stream, and ByteSource simply holds a
 * byte array.
 */
package bytes

import java.io.ByteArrayOutputStream

/**
 * Collects text as UTF-8 bytes.
 */
class Utf8Buffer : ByteArrayOutputStream() {
    fun writeString(text: String) {
        writeBytes(text.toByteArray(Charsets.UTF_8))
    }
}

class ByteSource(val bytes: ByteArray)

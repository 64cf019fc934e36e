/*
 * Wraps the stream's internal array as a ByteBuffer, limited to the written bytes, without copying
 * them.
 */
package se.ralrario.crypto.cryptostring

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

internal class ExtractBufferByteArrayOutputStream(size: Int) : ByteArrayOutputStream(size) {
    fun toByteBuffer(): ByteBuffer = ByteBuffer.wrap(buf, 0, count)
}

/*
 * Defines the crypto-string format: the word-joiner character U+2060, then Base64 of one encoding
 * byte followed by the ciphertext. Plaintext becomes UTF-8 bytes, DEFLATE-compressed once it
 * reaches 256 bytes, and the encoding byte tells decoding whether to inflate. Encoding writes with
 * the JDK Base64 encoder; decoding reads with Kotlin's, which accepts input with or without
 * padding.
 */
package se.ralrario.crypto.cryptostring

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.math.roundToInt
import kotlin.text.Charsets.UTF_8

interface Cryptostringer {

    suspend fun encode(plaintext: String): String

    suspend fun decode(cryptostring: String): String
}

private val KotlinBase64 =
    @OptIn(ExperimentalEncodingApi::class)
    Base64.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL)

internal const val CRYPTO_BOM = '\u2060'
/**
 * The marker is one char but three UTF-8 bytes, written raw before the Base64 text.
 */
private val CRYPTO_BOM_BYTES = CRYPTO_BOM.toString().toByteArray(UTF_8)
internal const val ENC_AES_GCM_NO_COMPRESSION: Byte = 1
internal const val ENC_AES_GCM_DEFLATE: Byte = 2

/**
 * Plaintexts of at least this many UTF-8 bytes get DEFLATE-compressed.
 */
private const val COMPRESSION_SIZE_LIMIT = 256

internal fun encodeAsBase64WithBOM(ciphermessage: ByteBuffer, encoding: Byte) = run {
    // This is only an initial size, based on the 4/3 growth of Base64 plus a margin; for example,
    // a 30-byte ciphertext reserves 40 + 10 = 50 bytes.
    val capacity = 10 + (ciphermessage.limit() * 4.0 / 3.0).roundToInt()
    ByteArrayOutputStream(capacity).apply {
        write(CRYPTO_BOM_BYTES)
        // Closing the wrapping stream flushes the last Base64 group, with padding, before toString
        // reads the buffer.
        java.util.Base64.getEncoder().wrap(this).use { b64out ->
            b64out.write(encoding.toInt())
            b64out.write(ciphermessage.array())
        }
    }.toString(UTF_8)
}

internal fun decodeFromBase64WithBOM(cryptostring: String): ByteBuffer = run {
    // Allocates about three quarters of the character count plus 10 bytes; for example, a 41-char
    // string gets 31 + 10 = 41 bytes.
    val array = ByteArray(10 + (cryptostring.length * 3.0 / 4.0).roundToInt())
    // startIndex 1 skips the BOM character
    @OptIn(ExperimentalEncodingApi::class)
    val bytesWritten = KotlinBase64.decodeIntoByteArray(cryptostring, array, 0, 1)
    // The limit is set to the decoded length, so the encoding byte sits at position 0 with the
    // ciphertext after it.
    ByteBuffer.wrap(array, 0, bytesWritten)
}

internal fun plaintextToPlainbytes(plaintext: String): Pair<ByteBuffer, Byte> = run {
    val plaintextBytes = plaintext.toByteArray(UTF_8)
    // The size is counted in UTF-8 bytes, not chars: 255 bytes are stored as is with encoding 1,
    // while 256 or more are deflated with encoding 2.
    if (plaintextBytes.size < COMPRESSION_SIZE_LIMIT) {
        ByteBuffer.wrap(plaintextBytes) to ENC_AES_GCM_NO_COMPRESSION
    } else {
        // Closing the deflater stream finishes the compressed data before toByteBuffer is called.
        ExtractBufferByteArrayOutputStream(plaintextBytes.size + 32).apply {
            DeflaterOutputStream(this).use { it.write(plaintextBytes) }
        }.toByteBuffer() to ENC_AES_GCM_DEFLATE
    }
}

/**
 * Any byte other than the two known encodings throws IllegalStateException.
 */
internal fun plainbytesToPlaintext(plainbytes: ByteBuffer, encoding: Byte) = when (encoding) {
    ENC_AES_GCM_DEFLATE -> decompress(plainbytes).run { UTF_8.decode(this).toString() }
    ENC_AES_GCM_NO_COMPRESSION -> plainbytes.array().toString(UTF_8)
    else -> error("Unknown encoding: $encoding")
}

private fun decompress(compressed: ByteBuffer): ByteBuffer {
    // Starts at twice the compressed size and doubles whenever inflate stops before the end of the
    // stream; for example, 100 compressed bytes give 200, then 400, then 800.
    var output = ByteBuffer.allocate(compressed.limit() * 2)
    val decompresser = Inflater()
    try {
        decompresser.setInput(compressed)
        while (true) {
            decompresser.inflate(output)
            if (decompresser.finished()) {
                break
            }
            val newOutput = ByteBuffer.allocate(output.capacity() * 2)
            // The flip makes the bytes inflated so far readable, so put copies exactly those bytes
            // into the larger buffer.
            output.flip()
            newOutput.put(output)
            output = newOutput
        }
        output.flip()
        return output
    } finally {
        // Releases the Inflater's native resources even when inflating throws.
        decompresser.end()
    }
}

/**
 * Reads one byte and advances the position, or returns null when nothing remains.
 */
internal fun ByteBuffer.getOrNull(): Byte? = if (hasRemaining()) get() else null

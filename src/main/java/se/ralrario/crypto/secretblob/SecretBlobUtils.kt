/*
 * Finds where each key's slice lies in the blob file and reads raw bytes from it.
 */
@file:JvmName("SecretBlobKt")

package se.ralrario.crypto.secretblob

import java.io.IOException
import java.io.RandomAccessFile
import java.nio.file.Path

/**
 * A key's start is the sum of the lengths before it: for keys of 16, 32 and 16 bytes the third
 * gets (48, 16).
 */
fun SecretBlobKey.startIndexAndLength(keys: List<SecretBlobKey>): Pair<Int, Int> {
    var i = 0
    for (k in keys) {
        if (this == k) {
            return i to k.length
        }
        i += k.length
    }
    // A key not in the list throws rather than returning a position.
    throw IndexOutOfBoundsException("couldn't find secret blob key $this among ${keys.joinToString()}")
}

// offset of the first hex character in the file
internal fun getInitialNumberOfBytesToSkip(filePath: Path): Int {
    val batchSize: Int = 16
    // Scans 16 bytes at a time and returns the first hex character's offset; a batch that cannot
    // be filled throws from the read.
    return generateSequence(0) { it + batchSize }
        .firstNotNullOf { index ->
            val bytes = readBytesFromFile(filePath, index, batchSize)
            val indexOfFirstByteToUse = bytes.indexOfFirst { b -> b.isHex() }
            if (indexOfFirstByteToUse != -1) index + indexOfFirstByteToUse else null
        }
}

private fun Byte.isHex(): Boolean {
    val c = toInt().toChar()
    return c.isDigit() || c in 'a'..'f' || c in 'A'..'F'
}

internal fun readBytesFromFile(filePath: Path, startIndex: Int, length: Int): ByteArray {
    // Opens the file anew on each call and closes it afterwards.
    RandomAccessFile(filePath.toAbsolutePath().toString(), "r").use { file ->
        val buffer = ByteArray(length)
        file.seek(startIndex.toLong())
        val read = file.read(buffer, 0, length)
        // A single read must fill the buffer; any shorter read, as at the end of the file, throws.
        if (read != length) {
            throw IOException("end of file reached, please generate more secret blob data")
        }
        return buffer
    }
}

/*
 * Reads a key's slice of the hex-text blob file and unmasks it.
 */
package se.ralrario.crypto.secretblob

import java.nio.file.Path
import se.ralrario.crypto.fromHexString
import se.ralrario.crypto.xor

class SecretBlobImpl(
    private val keys: List<SecretBlobKey>,
    private val secretBlobFilePath: Path,
): SecretBlob {

    private val skipLength by lazy { getInitialNumberOfBytesToSkip(secretBlobFilePath) }

    override fun getSecretDataForKey(key: SecretBlobKey): ByteArray {
        val (startIndex, length) = key.startIndexAndLength(keys)
        // Two hex characters per byte: for a key starting at byte 16 with length 32, characters 32
        // to 95 after the skipped prefix are read.
        val hexBytes = readBytesFromFile(secretBlobFilePath, skipLength + startIndex * 2, length * 2)
        val hexString = String(hexBytes)
        val secretData = fromHexString(hexString)
        check(secretData.size == key.length)
        // XOR with the key's mask gives the stored secret.
        return fromHexString(key.hexMask) xor secretData
    }
}

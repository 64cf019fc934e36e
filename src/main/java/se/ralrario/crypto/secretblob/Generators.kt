/*
 * Creates the hex text for a new secret blob file, random hex masks sized to a key, and masks that
 * make an existing blob yield a chosen text. A text mask is the padded text XORed with the key's
 * raw blob bytes, so the XOR with the mask done on read gives the text back.
 */
package se.ralrario.crypto.secretblob

import java.nio.file.Path
import java.security.SecureRandom
import se.ralrario.crypto.toHexString
import se.ralrario.crypto.xor

/**
 * Random bytes per new blob; as hex this becomes 131072 characters.
 */
private const val BLOB_SIZE: Int = 1_024 * 64 // 64 kB

// we have to use some kind of padding in order to support text input.
const val TEXT_SECRET_PADDING_CHAR = '\t'

fun generateNewSecretBlobData(): String {
    val secretBlobData = ByteArray(BLOB_SIZE)
    SecureRandom().nextBytes(secretBlobData)
    return secretBlobData.toHexString()
}

fun generateRandomHexMaskForKey(key: SecretBlobKey): String {
    val secretBlobData = ByteArray(key.length)
    SecureRandom().nextBytes(secretBlobData)
    return secretBlobData.toHexString()
}

fun generateMaskToEncodeTextSecret(
    keyToUse: SecretBlobKey,
    allKeys: List<SecretBlobKey>,
    textSecret: String,
    secretBlobFilePath: Path,
): String {
    val textBytes = padTextSecret(textSecret, keyToUse)
    val secretBlob = SecretBlobModule(allKeys, secretBlobFilePath, false).resolveSecretBlob()
    // An all-zero mask leaves the XOR on read unchanged, so this yields the raw blob bytes for the
    // key.
    val secretKeyData = secretBlob.getSecretDataForKey(keyToUse.withMask("00".repeat(keyToUse.length)))
    val maskBytes = textBytes xor secretKeyData
    return maskBytes.toHexString()
}

private fun padTextSecret(textSecret: String, keyToUse: SecretBlobKey): ByteArray {
    val bytes = textSecret.toByteArray(Charsets.UTF_8)
    val initialByteLength = bytes.size
    require(initialByteLength <= keyToUse.length) { "Secret length ($initialByteLength) must be smaller than blob key length (${keyToUse.length})." }

    // Padding with the one-byte tab makes the byte length equal the key length, e.g. a 3-byte text
    // for a 16-byte key gets 13 tabs.
    val padLength = keyToUse.length - initialByteLength
    val paddedTextSecret = textSecret.padEnd(textSecret.length + padLength, TEXT_SECRET_PADDING_CHAR)
    return paddedTextSecret.toByteArray(Charsets.UTF_8)
}

/*
 * Adapts a blob to a key vault for one key and reads padded text secrets back.
 */
package se.ralrario.crypto.secretblob

import se.ralrario.crypto.keyvault.KeyVault
import se.ralrario.crypto.toStringUTF8

fun SecretBlob.asKeyVault(key: SecretBlobKey) = object : KeyVault {

    // The vault always reports itself unlocked with a key present, while replacing, unlocking and
    // locking all throw.
    override suspend fun isUnlocked() = true

    override suspend fun hasSecretKeyInVault() = true

    override suspend fun replaceSecretKey(secretKey: ByteArray, pincode: CharArray) { throw NotImplementedError("Replacing secret key now allowed with secret blob as backing storage.") }

    override suspend fun unlock(pincode: CharArray) { throw NotImplementedError("Unlocking not allowed with secret blob as backing storage.") }

    override fun lock(): Nothing = throw NotImplementedError("Locking not allowed with secret blob as backing storage.")

    // Each call reads the blob again for the fixed key.
    override suspend fun getSecretKey() = this@asKeyVault.getSecretDataForKey(key)
}

fun SecretBlob.getTextSecretForKey(key: SecretBlobKey): String {
    val paddedTextSecret = getSecretDataForKey(key).toStringUTF8()
    // Strips the tab padding added when the mask was made, so a text that itself ends in tabs
    // loses them too.
    return paddedTextSecret.trimEnd(TEXT_SECRET_PADDING_CHAR)
}

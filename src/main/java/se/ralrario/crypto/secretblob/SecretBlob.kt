/*
 * Returns secret bytes by key, read from a file or from a caching wrapper.
 */
package se.ralrario.crypto.secretblob

interface SecretBlob {
    fun getSecretDataForKey(key: SecretBlobKey): ByteArray
}

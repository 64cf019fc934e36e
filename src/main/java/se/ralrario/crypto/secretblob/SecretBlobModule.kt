/*
 * Checks the key list once at construction and builds the blob, cached if enabled, lazily on the
 * first resolve.
 */
package se.ralrario.crypto.secretblob

import java.nio.file.Path

open class SecretBlobModule(
    private val keys: List<SecretBlobKey>,
    private val secretBlobFilePath: Path,
    private val enableCache: Boolean,
) {

    init {
        // Duplicates are found through the keys' own equals and hashCode.
        require(keys.toSet().count() == keys.count()) { "secret blob keys contain duplicates!" }
        keys.forEach { key ->
            require(key.length * 2 == key.hexMask.length) {
                "key-length (${key.length}) != mask-length (${key.hexMask.length / 2}) for key $key"
            }
            // Lengths must be multiples of 16 bytes, such as 16 or 32.
            require(key.length % 16 == 0) { "key-length (${key.length}) must be a multiple of 16" }
        }
    }

    // Lazy SecretBlob with optional caching
    private val secretBlob: SecretBlob by lazy {
        val impl = SecretBlobImpl(
            keys = keys,
            secretBlobFilePath = secretBlobFilePath
        )
        // The cache map is presized to the key count.
        if (enableCache) SecretBlobCacheDecorator(impl, keys) else impl
    }

    open fun resolveSecretBlob(): SecretBlob = secretBlob
}

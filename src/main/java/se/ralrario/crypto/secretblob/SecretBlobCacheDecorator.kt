/*
 * Wraps another blob and keeps each key's bytes in a thread-safe map after the first read.
 */
package se.ralrario.crypto.secretblob

import java.util.concurrent.ConcurrentHashMap

class SecretBlobCacheDecorator(private val inner: SecretBlob, keys: List<SecretBlobKey>): SecretBlob {

    private val cache = ConcurrentHashMap<SecretBlobKey, ByteArray>(keys.size) // thread-safe

    /**
     * Copies are returned on both paths so callers cannot change the cached array.
     */
    override fun getSecretDataForKey(key: SecretBlobKey) = cache[key]?.copyOf() ?: inner.getSecretDataForKey(key).also { cache[key] = it }.copyOf()
}

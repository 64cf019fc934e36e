/*
 * Declares a key vault contract whose pincode-taking and key-reading operations suspend while lock
 * does not, plus named storage keys and an unlock period.
 */
package se.ralrario.crypto.keyvault

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import se.ralrario.crypto.SecretKey

interface KeyVault {
    suspend fun isUnlocked(): Boolean
    suspend fun hasSecretKeyInVault(): Boolean
    suspend fun replaceSecretKey(secretKey: ByteArray, pincode: CharArray)
    suspend fun unlock(pincode: CharArray)
    fun lock()
    suspend fun getSecretKey(): SecretKey
}

// Storage keys for the vault's persisted material.
internal const val STORE_KEY_CIPHERMESSAGE = "keyVaultCiphermessage"
internal const val STORE_KEY_SALT = "keyVaultSalt"
internal const val STORE_KEY_ITERATIONS = "keyVaultIterations"

/**
 * Set to one hour: the count 1 combined with an hours unit.
 */
val KEY_VAULT_UNLOCK_PERIOD: Duration = 1.toDuration(DurationUnit.HOURS)

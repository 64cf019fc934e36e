package se.ralrario.crypto.keyvault

import se.ralrario.crypto.SecretKey

interface KeyVault {
    suspend fun isUnlocked(): Boolean
    suspend fun hasSecretKeyInVault(): Boolean
    suspend fun replaceSecretKey(secretKey: ByteArray, pincode: CharArray)
    suspend fun unlock(pincode: CharArray)
    fun lock()
    suspend fun getSecretKey(): SecretKey
}

package se.ralrario.crypto.keyvault

import java.nio.ByteBuffer

import se.ralrario.datascope.ActiveScope

// Write the updated ciphermessage, its new salt and the current iteration count
// to storage after key rotation.
//
// The iteration count is stored alongside the ciphermessage so that unlocking
// can use the correct cost for re-derivation.
internal class WriteVaultMaterial(
    private val keyVault: KeyVaultImpl,
    private val ciphermessage: ByteBuffer,
    private val newSalt: ByteArray,
) : suspend (ActiveScope) -> Unit {
    override suspend fun invoke(scope: ActiveScope) {
        // array() is the whole backing array, ignoring position and limit, so the ciphermessage
        // must fill it exactly. AesGcmEncryptor allocates exactly that size.
        keyVault.keyValueRepo.putBytes(STORE_KEY_CIPHERMESSAGE, ciphermessage.array())
        keyVault.keyValueRepo.putBytes(STORE_KEY_SALT, newSalt)
        keyVault.keyValueRepo.putInt(STORE_KEY_ITERATIONS, keyVault.keyStretchIterations.value)
    }
}

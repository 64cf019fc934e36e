package se.ralrario.crypto.keyvault

import java.nio.ByteBuffer

import se.ralrario.crypto.KeyStretchIterations
import se.ralrario.crypto.Salt
import se.ralrario.datascope.ActiveScope

// Read material needed to unlock the vault from storage.
//
// If the iteration count was stored during a previous rotation, it is
// used directly. Otherwise, falls back to KeyStretchIterations.default.
internal class ReadVaultMaterial(
    private val keyVault: KeyVaultImpl,
) : suspend (ActiveScope) -> Triple<ByteBuffer, Salt, KeyStretchIterations> {
    override suspend fun invoke(scope: ActiveScope): Triple<ByteBuffer, Salt, KeyStretchIterations> {
        // A missing ciphermessage or salt means no key was stored, and either one raises
        // EmptyKeyVaultException.
        val ciphermessageBytes =
            keyVault.keyValueRepo.getBytes(STORE_KEY_CIPHERMESSAGE)
                ?: throw EmptyKeyVaultException()

        val salt =
            (keyVault.keyValueRepo.getBytes(STORE_KEY_SALT)
                ?: throw EmptyKeyVaultException())
                .let(::Salt)

        // Material written without a count falls back to the default. Changing the default would
        // derive a different key for such vaults.
        val iterations =
            keyVault.keyValueRepo.getInt(STORE_KEY_ITERATIONS)
                ?.let(::KeyStretchIterations)
                ?: KeyStretchIterations.default

        return Triple(
            ByteBuffer.wrap(ciphermessageBytes),
            salt,
            iterations,
        )
    }
}

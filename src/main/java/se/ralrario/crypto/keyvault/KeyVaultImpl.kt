/*
 * Keeps one secret key encrypted at rest under a key stretched from a pincode and a salt, and
 * holds the decrypted key in memory only while unlocked. replaceSecretKey stretches the pincode
 * with a fresh salt, encrypts the key and writes the ciphertext and salt through the data scope,
 * then locks. unlock reads them back, stretches with the stored iteration count and decrypts. The
 * shared vault state expires by clock, and getSecretKey needs a prior unlock.
 */
package se.ralrario.crypto.keyvault

import java.nio.ByteBuffer
import kotlin.random.Random
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import se.ralrario.crypto.BadSecretKeyException
import se.ralrario.crypto.KeyStretchIterations
import se.ralrario.crypto.KeyStretcher
import se.ralrario.crypto.Pincode
import se.ralrario.crypto.Salt
import se.ralrario.crypto.SecretKey
import se.ralrario.crypto.SymmetricEncryptor
import se.ralrario.datascope.DataScope
import se.ralrario.datascope.keyvalue.KeyValueRepo
import se.ralrario.time.HybridLogicalClock

internal class KeyVaultImpl internal constructor(
    internal val keyValueRepo: KeyValueRepo,
    private val encryptor: SymmetricEncryptor,
    private val keyStretcher: KeyStretcher,
    private val random: Random,
    private val dataScope: DataScope,
    internal val keyStretchIterations: KeyStretchIterations,
    private val logger: Logger,
    private val clock: HybridLogicalClock,
    private val cryptoOpDispatcher: CoroutineDispatcher
) : KeyVault {

    /**
     * Volatile so a lock or unlock made on one dispatcher thread is visible to readers on other
     * threads.
     */
    @Volatile
    private var vaultState: VaultState = VaultState.Locked

    override suspend fun isUnlocked(): Boolean = when (val state = vaultState) {
        VaultState.Locked -> false
        is VaultState.Unlocked -> {
            // An elapsed time exactly equal to the period still counts as unlocked.
            val isTimeRemaining: Boolean =
                clock.tick().minus(state.unlockedAt) <= KEY_VAULT_UNLOCK_PERIOD
            // An expired vault locks itself, wiping the key, so a later getSecretKey throws.
            if (!isTimeRemaining) lock()
            isTimeRemaining
        }
    }

    override suspend fun hasSecretKeyInVault(): Boolean {
        // When unlocked, a key is in memory, so the repo read is skipped.
        if (isUnlocked()) return true
        // Locked: a key exists if an encrypted one is stored
        return keyValueRepo.getBytes(STORE_KEY_CIPHERMESSAGE) != null
    }

    override suspend fun replaceSecretKey(secretKey: SecretKey, pincode: Pincode) {
        // Key stretching and encryption run on the crypto dispatcher
        return withContext(cryptoOpDispatcher) {
            val salt = Salt.random(random)
            val encryptionKey =
                keyStretcher.stretch(pincode, salt, keyStretchIterations)
            val ciphermessage = encryptor.encrypt(
                ByteBuffer.wrap(secretKey),
                encryptionKey
            )

            // Ciphertext and salt are written together before the inputs are wiped.
            val kvSet = WriteVaultMaterial(this@KeyVaultImpl, ciphermessage, salt.bytes)
            dataScope.write(kvSet)

            // The caller's key and pincode buffers are unusable after this returns.
            secretKey.clear()
            pincode.clear()

            // Locking discards any previously unlocked key, so the new key needs an unlock.
            lock()
        }
    }

    override suspend fun unlock(pincode: Pincode) {
        if (isUnlocked()) return
        return withContext(cryptoOpDispatcher) {
            val kvGet = ReadVaultMaterial(this@KeyVaultImpl)
            // The stored iteration count is used, not the current one, because the ciphertext was
            // made with it.
            val (ciphermessageBytes, salt, keyVaultIterations) = dataScope.read(kvGet)

            val decryptionKey = keyStretcher.stretch(
                pincode,
                salt,
                keyVaultIterations
            )

            val secretKey: SecretKey = try {
                encryptor.decrypt(
                    ciphermessageBytes,
                    decryptionKey
                ).array()
            } catch (badSecretKeyException: BadSecretKeyException) {
                // A wrong pincode fails decryption here, and the vault stays locked.
                throw InvalidVaultPincodeException()
            }

            // Re-encrypt the stored key with the current iteration count
            if (keyVaultIterations != keyStretchIterations) {
                logger.info("changing iteration count from $keyVaultIterations to $keyStretchIterations...")
                // A copy is passed because replaceSecretKey wipes its key argument.
                replaceSecretKey(secretKey.copy(), pincode)
            }
            pincode.clear()
            // The unlock period is timed from the end of decryption.
            vaultState = VaultState.Unlocked(secretKey = secretKey, unlockedAt = clock.tick())
        }
    }

    override fun lock() {
        when (val state = vaultState) {
            VaultState.Locked -> return
            is VaultState.Unlocked -> {
                // The key bytes are wiped before the reference is dropped.
                state.secretKey.clear()
                vaultState = VaultState.Locked
            }
        }
    }

    override suspend fun getSecretKey(): SecretKey {
        // The state is read into a local so that it can be smart-cast.
        val unlockedVaultState = vaultState as? VaultState.Unlocked
        if (!isUnlocked() || unlockedVaultState == null) {
            throw KeyVaultIsLockedException()
        }

        // The live array is returned, so a later lock wipes the caller's view too.
        return unlockedVaultState.secretKey
    }
}

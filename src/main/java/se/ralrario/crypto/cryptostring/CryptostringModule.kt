/*
 * Builds the crypto-string components from resolver lambdas passed in by the caller. The key-value
 * repository and KeyVaultImpl are each created lazily, once per module, and then shared. The
 * encryptor, key stretcher, masker and Cryptostringer are built anew on every resolve call.
 * resolveCryptostringer gets its vault through the open resolveKeyVault, so a subclass that
 * overrides that method also changes the vault used for encoding.
 */
package se.ralrario.crypto.cryptostring

import kotlin.random.Random

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

import org.slf4j.Logger

import se.ralrario.crypto.AesGcmEncryptor
import se.ralrario.crypto.DatabaseMigrator
import se.ralrario.crypto.KeyStretchIterations
import se.ralrario.crypto.KeyStretcher
import se.ralrario.crypto.LoggingKeyStretcherDecorator
import se.ralrario.crypto.PBKDF2KeyStretcher
import se.ralrario.crypto.SCHEMA
import se.ralrario.crypto.SqliteDatabaseMigrator
import se.ralrario.crypto.SymmetricEncryptor
import se.ralrario.crypto.keyvault.KeyVault
import se.ralrario.crypto.keyvault.KeyVaultImpl
import se.ralrario.crypto.keyvault.SecretKeyMasker
import se.ralrario.crypto.keyvault.SecretKeyMaskerImpl
import se.ralrario.datascope.SqliteDatabase
import se.ralrario.datascope.keyvalue.KeyValueRepo
import se.ralrario.datascope.keyvalue.createKeyValueRepo
import se.ralrario.time.HybridLogicalClock

open class CryptostringModule(
    private val resolveRandom: () -> Random,
    private val resolveSqliteDatabase: () -> SqliteDatabase,
    private val resolveKeyStretchIterations: () -> KeyStretchIterations,
    private val resolveClock: () -> HybridLogicalClock,
    private val resolveLogger: (String) -> Logger,
    private val resolveCryptoOpDispatcher: () -> CoroutineDispatcher = { Dispatchers.Default },
) {
    // Names the logger after the class's simple name; the !! throws for a class that has none,
    // such as an anonymous one.
    private inline fun <reified T> resolveLogger() = resolveLogger(T::class.simpleName!!)

    // Built on first access, so the database resolver runs at that point and not when the module
    // is constructed.
    private val keyValueRepo by lazy { createKeyValueRepo(SCHEMA, resolveSqliteDatabase()) }

    // Each call gives a new AesGcmEncryptor the Random that resolveRandom returns at that moment.
    private fun resolveSymmetricEncryptor(): SymmetricEncryptor = AesGcmEncryptor(resolveRandom())

    // A new PBKDF2 stretcher wrapped in a logging decorator on every call.
    private fun resolveKeyStretcher(): KeyStretcher = LoggingKeyStretcherDecorator(
        keyStretcher = PBKDF2KeyStretcher(),
        logger = resolveLogger<LoggingKeyStretcherDecorator>(),
    )

    open fun resolveDatabaseMigrator(): DatabaseMigrator = SqliteDatabaseMigrator(resolveSqliteDatabase())

    private fun resolveKeyValueRepo(): KeyValueRepo = keyValueRepo

    // All of these resolvers run once, on first use, including the crypto dispatcher, which
    // defaults to Dispatchers.Default.
    private val keyVault by lazy {
        KeyVaultImpl(
            resolveKeyValueRepo(),
            resolveSymmetricEncryptor(),
            resolveKeyStretcher(),
            resolveRandom(),
            resolveSqliteDatabase(),
            resolveKeyStretchIterations(),
            resolveLogger<KeyVaultImpl>(),
            resolveClock(),
            resolveCryptoOpDispatcher(),
        )
    }
    open fun resolveKeyVault(): KeyVault = keyVault

    // Each masker gets its own key stretcher, separate from the vault's.
    fun resolveSecretKeyMasker(): SecretKeyMasker = SecretKeyMaskerImpl(
        keyStretcher = resolveKeyStretcher(),
    )

    open fun resolveCryptostringer(): Cryptostringer = CryptostringerImpl(
        encryptor = resolveSymmetricEncryptor(),
        keyVault = resolveKeyVault(),
    )
}

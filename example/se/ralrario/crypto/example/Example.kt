/*
 * Runs a command-line demonstration of the crypto library against a SQLite file. It builds a
 * CryptostringModule over one shared random source, database and clock, and migrates storage. It
 * stores a random key under the PIN when the vault is empty, unlocks the vault and round-trips
 * each text. It then masks the key with the PIN and locks the vault to show that encoding fails.
 * Last, it repeats the round trip with a key vault backed by a secret blob file written next to
 * the database.
 */
package se.ralrario.crypto.example

import java.io.File
import java.security.SecureRandom
import kotlin.io.path.Path
import kotlin.io.path.writeText
import kotlin.random.asKotlinRandom
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory
import se.ralrario.crypto.AesGcmEncryptor
import se.ralrario.crypto.KeyStretchIterations
import se.ralrario.crypto.Salt
import se.ralrario.crypto.cryptostring.Cryptostringer
import se.ralrario.crypto.cryptostring.CryptostringerImpl
import se.ralrario.crypto.cryptostring.CryptostringModule
import se.ralrario.crypto.keyvault.InvalidVaultPincodeException
import se.ralrario.crypto.keyvault.KeyVaultIsLockedException
import se.ralrario.crypto.secretblob.SecretBlobKey
import se.ralrario.crypto.secretblob.SecretBlobModule
import se.ralrario.crypto.secretblob.asKeyVault
import se.ralrario.crypto.secretblob.generateMaskToEncodeTextSecret
import se.ralrario.crypto.secretblob.generateNewSecretBlobData
import se.ralrario.crypto.secretblob.generateRandomHexMaskForKey
import se.ralrario.crypto.secretblob.getTextSecretForKey
import se.ralrario.crypto.secretblob.withMask
import se.ralrario.crypto.toHexString
import se.ralrario.datascope.SqliteDatabase
import se.ralrario.time.HybridLogicalClock

/**
 * Blob keys for the demo, each 32 bytes long, with a hexMask of two hex characters per byte, 64 in
 * all.
 */
private enum class ExampleBlobKey : SecretBlobKey {
    TEXT_SECRET,
    CRYPTOSTRING_KEY;

    override val length = 32
    override val hexMask = "00".repeat(length)
}

// Usage: <database file> <pin> <text>...
fun main(args: Array<String>) = runBlocking {
    require(args.size >= 3) { "usage: <database file> <pin> <text>..." }
    val (databaseFile, pin) = args
    // The require above guarantees at least one text, and texts.first() below depends on that.
    val texts = args.drop(2)
    // One SecureRandom feeds the module, the salt for masking and the hand-built AesGcmEncryptor
    // below.
    val random = SecureRandom().asKotlinRandom()
    val database = SqliteDatabase(File(databaseFile))
    val clock = HybridLogicalClock()
    val module = CryptostringModule(
        resolveRandom = { random },
        resolveSqliteDatabase = { database },
        resolveKeyStretchIterations = { KeyStretchIterations.default },
        resolveClock = { clock },
        resolveLogger = LoggerFactory::getLogger,
    )
    // Runs before any vault call, as testModule also does.
    module.resolveDatabaseMigrator().migrate()

    val keyVault = module.resolveKeyVault()
    // An existing key is reused as it is, so a PIN that differs from the one it was stored under
    // fails in unlock below and exits with status 1.
    if (keyVault.hasSecretKeyInVault()) {
        println("Using the secret key stored in $databaseFile.")
    } else {
        // The key is 32 random bytes and is not derived from the PIN; the PIN only guards it in
        // the vault.
        keyVault.replaceSecretKey(random.nextBytes(32), pin.toCharArray())
        println("Stored a new random secret key in $databaseFile under the PIN.")
    }
    try {
        keyVault.unlock(pin.toCharArray())
    } catch (e: InvalidVaultPincodeException) {
        println("Wrong PIN: the key vault stays locked.")
        exitProcess(1)
    }

    val cryptostringer = module.resolveCryptostringer()
    roundTrip(cryptostringer, texts)

    // Masking again with the same salt, PIN and iterations gives the key back, as KeyVaultTest
    // checks; the salt here is drawn fresh for this one call.
    val maskedKey = module.resolveSecretKeyMasker().maskSecretKey(
        secretKey = keyVault.getSecretKey(),
        salt = Salt.random(random),
        pincode = pin.toCharArray(),
        iterations = KeyStretchIterations.default,
    )
    println("Secret key masked with the PIN: ${maskedKey.toHexString()}")

    keyVault.lock()
    // Only the exception path prints: the vault was just locked, so encode is expected to throw
    // KeyVaultIsLockedException.
    try {
        cryptostringer.encode(texts.first())
    } catch (e: KeyVaultIsLockedException) {
        println("Locked the key vault: encoding now fails with ${e::class.simpleName}.")
    }

    val blobFile = Path("$databaseFile.blob")
    // Every run overwrites the blob file with new data, replacing what earlier runs wrote.
    blobFile.writeText(generateNewSecretBlobData())
    val keys = ExampleBlobKey.entries
    val secretBlob = SecretBlobModule(keys, blobFile, enableCache = true).resolveSecretBlob()
    try {
        // The mask is computed so that TEXT_SECRET, read through it from this file, yields the
        // first text. A text longer than the key allows throws IllegalArgumentException and lands
        // in the catch, as 33 characters for a 32-byte key does in SecretBlobTest.
        val mask = generateMaskToEncodeTextSecret(ExampleBlobKey.TEXT_SECRET, keys, texts.first(), blobFile)
        println("Text secret from $blobFile: ${secretBlob.getTextSecretForKey(ExampleBlobKey.TEXT_SECRET.withMask(mask))}")
    } catch (e: IllegalArgumentException) {
        println("No text secret: ${e.message}")
    }
    // A random mask selects the blob key that the CryptostringerImpl below uses as its key vault,
    // in place of the PIN-guarded vault.
    val blobKey = ExampleBlobKey.CRYPTOSTRING_KEY.withMask(generateRandomHexMaskForKey(ExampleBlobKey.CRYPTOSTRING_KEY))
    roundTrip(CryptostringerImpl(encryptor = AesGcmEncryptor(random), keyVault = secretBlob.asKeyVault(blobKey)), texts)
}

/**
 * Prints each text's cryptostring and what decoding it gives, which equals the text when the round
 * trip works.
 */
private suspend fun roundTrip(cryptostringer: Cryptostringer, texts: List<String>) {
    for (text in texts) {
        val cryptostring = cryptostringer.encode(text)
        println("Encoded: $cryptostring")
        println("Decoded: ${cryptostringer.decode(cryptostring)}")
    }
}

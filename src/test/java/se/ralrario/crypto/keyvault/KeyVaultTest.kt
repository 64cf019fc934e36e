/*
 * Tests the key vault from testModule. It checks that storing a key under a PIN does not unlock
 * the vault, and that unlocking and locking work. It checks that a wrong PIN and an empty vault
 * are refused, and that the vault locks itself after KEY_VAULT_UNLOCK_PERIOD on an injected clock.
 * It also checks that the key is stored again when the iteration count changes, and that the
 * masker undoes itself.
 */
package se.ralrario.crypto.keyvault

import java.nio.file.Path
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import se.ralrario.crypto.KeyStretchIterations
import se.ralrario.crypto.SCHEMA
import se.ralrario.crypto.Salt
import se.ralrario.crypto.testModule
import se.ralrario.datascope.SqliteDatabase
import se.ralrario.datascope.keyvalue.createKeyValueRepo
import se.ralrario.time.HybridLogicalClock

class KeyVaultTest {

    @TempDir
    lateinit var directory: Path

    /**
     * Tests pass the vault copies, so this array stays as generated for the comparisons, whatever
     * the vault does with the array it is given.
     */
    private val secretKey = Random.nextBytes(32)

    @Test
    fun `stores a key under the PIN and gives it back once unlocked`() = runBlocking<Unit> {
        val keyVault = testModule(directory).resolveKeyVault()
        assertFalse(keyVault.hasSecretKeyInVault())

        keyVault.replaceSecretKey(secretKey.copyOf(), "1234".toCharArray())
        assertTrue(keyVault.hasSecretKeyInVault())
        // Storing a key does not unlock the vault.
        assertFalse(keyVault.isUnlocked())

        keyVault.unlock("1234".toCharArray())
        assertContentEquals(secretKey, keyVault.getSecretKey())

        keyVault.lock()
        assertFalse(keyVault.isUnlocked())
        assertFailsWith<KeyVaultIsLockedException> { keyVault.getSecretKey() }
    }

    @Test
    fun `refuses a wrong PIN and an empty vault`() = runBlocking<Unit> {
        val keyVault = testModule(directory).resolveKeyVault()
        assertFailsWith<EmptyKeyVaultException> { keyVault.unlock("1234".toCharArray()) }

        keyVault.replaceSecretKey(secretKey.copyOf(), "1234".toCharArray())
        assertFailsWith<InvalidVaultPincodeException> { keyVault.unlock("4321".toCharArray()) }
        // A failed unlock leaves the vault locked.
        assertFalse(keyVault.isUnlocked())
    }

    @Test
    fun `locks itself once the unlock period has passed`() = runBlocking<Unit> {
        // The clock's lambda reads now on every call, so changing now moves time for the vault.
        var now = 1_000_000L
        val keyVault = testModule(directory, clock = HybridLogicalClock { now }).resolveKeyVault()
        keyVault.replaceSecretKey(secretKey.copyOf(), "1234".toCharArray())
        keyVault.unlock("1234".toCharArray())

        // With the unlock at 1,000,000, the vault is still unlocked at exactly 1,000,000 plus the
        // period and is locked one millisecond later, so the last millisecond of the period still
        // counts as unlocked.
        now += KEY_VAULT_UNLOCK_PERIOD.inWholeMilliseconds
        assertTrue(keyVault.isUnlocked())
        now += 1
        assertFalse(keyVault.isUnlocked())
    }

    @Test
    fun `unlocking with another iteration count stores the key again under that count`() = runBlocking<Unit> {
        testModule(directory, iterations = 1_000).resolveKeyVault()
            .replaceSecretKey(secretKey.copyOf(), "1234".toCharArray())

        // A second module over the same file uses 2,000 iterations, where the key was stored with
        // 1,000.
        val keyVault = testModule(directory, iterations = 2_000).resolveKeyVault()
        keyVault.unlock("1234".toCharArray())
        assertContentEquals(secretKey, keyVault.getSecretKey())

        // Reads the vault's table directly: after the unlock, the count stored under
        // keyVaultIterations has become 2,000.
        val repo = createKeyValueRepo(SCHEMA, SqliteDatabase(directory.resolve("vault.db").toFile()))
        assertEquals(2_000, repo.getInt("keyVaultIterations"))
        // A fresh module unlocks the key stored again under the new count.
        val reopened = testModule(directory, iterations = 2_000).resolveKeyVault()
        reopened.unlock("1234".toCharArray())
        assertContentEquals(secretKey, reopened.getSecretKey())
    }

    @Test
    fun `masking the masked key again with the same PIN gives back the key`() {
        val masker = testModule(directory).resolveSecretKeyMasker()
        val salt = Salt.random(Random)
        val iterations = KeyStretchIterations(1_000)

        // Masking twice with the same salt, PIN and iterations returns the original key, while
        // masking once changes it.
        val masked = masker.maskSecretKey(secretKey, salt, "1234".toCharArray(), iterations)
        assertFalse(masked.contentEquals(secretKey))
        assertContentEquals(secretKey, masker.maskSecretKey(masked, salt, "1234".toCharArray(), iterations))
    }
}

/*
 * Tests that a cryptostringer from an unlocked module round-trips texts and marks encoded ones
 * with a leading U+2060. It also checks that already-encoded and plain texts pass through
 * unchanged, that an unknown payload is rejected, and that encoding is refused once the vault is
 * locked.
 */
package se.ralrario.crypto.cryptostring

import java.nio.file.Path
import java.util.Base64
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import se.ralrario.crypto.keyvault.KeyVaultIsLockedException
import se.ralrario.crypto.testModule

class CryptostringerTest {

    @TempDir
    lateinit var directory: Path

    /**
     * Both calls resolve a vault, and the second test locks a vault resolved after the
     * cryptostringer, so these tests rely on every vault from one module sharing state.
     */
    private fun unlockedModule() = testModule(directory).apply {
        runBlocking {
            resolveKeyVault().replaceSecretKey(Random.nextBytes(32), "1234".toCharArray())
            resolveKeyVault().unlock("1234".toCharArray())
        }
    }

    @Test
    fun `texts come back unchanged and pass through when already in their form`() = runBlocking<Unit> {
        val cryptostringer = unlockedModule().resolveCryptostringer()
        // The second text is 300 characters, 12 times 25, so a longer payload is covered too.
        for (text in listOf("hello, wörld", "Lorem ipsum ".repeat(25))) {
            val cryptostring = cryptostringer.encode(text)
            assertTrue(cryptostring.startsWith('\u2060'))
            assertNotEquals(text, cryptostring)
            assertEquals(text, cryptostringer.decode(cryptostring))
            assertEquals(cryptostring, cryptostringer.encode(cryptostring))
        }
        assertEquals("plain", cryptostringer.decode("plain"))
    }

    @Test
    fun `refuses to encode while locked and to decode an unknown encoding`() = runBlocking<Unit> {
        val module = unlockedModule()
        val cryptostringer = module.resolveCryptostringer()
        // Has the prefix and Base64 form of a cryptostring, but its payload begins with a byte
        // that decode is expected to reject with IllegalStateException.
        val unknownEncoding = "\u2060" + Base64.getEncoder().encodeToString(byteArrayOf(9) + Random.nextBytes(40))
        assertFailsWith<IllegalStateException> { cryptostringer.decode(unknownEncoding) }

        module.resolveKeyVault().lock()
        assertFailsWith<KeyVaultIsLockedException> { cryptostringer.encode("hello") }
    }
}

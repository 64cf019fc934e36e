/*
 * Tests secret blobs. A text secret is read back through a mask made for it, and a masked blob key
 * serves as a key vault for CryptostringerImpl. The test also expects errors for bad key lists, an
 * overlong text secret and a file too short for the keys.
 */
package se.ralrario.crypto.secretblob

import java.io.IOException
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import se.ralrario.crypto.AesGcmEncryptor
import se.ralrario.crypto.cryptostring.CryptostringerImpl

class SecretBlobTest {

    /**
     * Blob key for tests, whose hexMask defaults to two hex characters per byte of length.
     */
    private class Key(override val length: Int, override val hexMask: String = "00".repeat(length)) : SecretBlobKey

    @TempDir
    lateinit var directory: Path

    private val textKey = Key(32)
    private val cryptoKey = Key(16)
    private val keys = listOf(textKey, cryptoKey)

    /**
     * Writes a first line and then the given hex to secret.blob in the temporary folder, replacing
     * any earlier contents.
     */
    private fun blobFile(hex: String) = directory.resolve("secret.blob").apply { writeText("--- ---\n$hex") }

    @Test
    fun `reads a text secret and serves as a key vault`() = runBlocking<Unit> {
        val file = blobFile(generateNewSecretBlobData())
        val secretBlob = SecretBlobModule(keys, file, enableCache = true).resolveSecretBlob()

        val mask = generateMaskToEncodeTextSecret(textKey, keys, "pässword", file)
        assertEquals("pässword", secretBlob.getTextSecretForKey(textKey.withMask(mask)))

        val keyVault = secretBlob.asKeyVault(cryptoKey.withMask(generateRandomHexMaskForKey(cryptoKey)))
        val cryptostringer = CryptostringerImpl(AesGcmEncryptor(Random), keyVault)
        assertEquals("hello", cryptostringer.decode(cryptostringer.encode("hello")))
    }

    @Test
    fun `refuses bad keys, too long text secrets and too short files`() {
        val file = blobFile(generateRandomHexMaskForKey(textKey))
        // The test expects a repeated key, a 2-character hexMask for 16 bytes and a lone 20-byte
        // key all to be refused at construction.
        assertFailsWith<IllegalArgumentException> { SecretBlobModule(listOf(textKey, textKey), file, false) }
        assertFailsWith<IllegalArgumentException> { SecretBlobModule(listOf(Key(16, "00")), file, false) }
        assertFailsWith<IllegalArgumentException> { SecretBlobModule(listOf(Key(20)), file, false) }
        assertFailsWith<IllegalArgumentException> {
            // Here 33 characters are offered for a 32-byte key.
            generateMaskToEncodeTextSecret(textKey, keys, "x".repeat(33), file)
        }
        assertFailsWith<IOException> {
            // The file holds only the hex that generateRandomHexMaskForKey gives for textKey, and
            // reading cryptoKey from it is expected to fail with IOException.
            SecretBlobModule(keys, file, false).resolveSecretBlob().getSecretDataForKey(cryptoKey)
        }
    }
}

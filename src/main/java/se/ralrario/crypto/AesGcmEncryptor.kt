/*
 * Encrypts with AES-GCM under a fresh 12-byte random nonce per message and writes that nonce in
 * front of the ciphertext and 128-bit tag. decrypt reads the nonce back from the front and turns a
 * failed tag check into BadSecretKeyException.
 */
package se.ralrario.crypto

import java.nio.ByteBuffer
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random

private const val NONCE_SIZE = 12
private const val TAG_LENGTH_BITS = 128

// A message is the nonce followed by the ciphertext and its tag.
class AesGcmEncryptor(private val random: Random) : SymmetricEncryptor {

    override fun encrypt(plaintext: ByteBuffer, encryptionKey: SecretKey): ByteBuffer {
        val nonce = random.nextBytes(NONCE_SIZE)
        val cipher = cipher(Cipher.ENCRYPT_MODE, encryptionKey, nonce)
        // For a 5-byte plaintext, getOutputSize gives 5 + 16 tag bytes, so the buffer holds 12 +
        // 21 = 33 bytes.
        val ciphermessage = ByteBuffer.allocate(NONCE_SIZE + cipher.getOutputSize(plaintext.remaining()))
        ciphermessage.put(nonce)
        cipher.doFinal(plaintext, ciphermessage)
        return ciphermessage.flip()
    }

    override fun decrypt(ciphermessage: ByteBuffer, decryptionKey: SecretKey): ByteBuffer {
        val nonce = ByteArray(NONCE_SIZE).also { ciphermessage.get(it) }
        val cipher = cipher(Cipher.DECRYPT_MODE, decryptionKey, nonce)
        val plaintext = ByteBuffer.allocate(cipher.getOutputSize(ciphermessage.remaining()))
        try {
            cipher.doFinal(ciphermessage, plaintext)
        } catch (badTag: AEADBadTagException) {
            // A wrong key and an altered message both fail the tag check, so both surface as this
            // exception.
            throw BadSecretKeyException()
        }
        return plaintext.flip()
    }

    private fun cipher(mode: Int, key: SecretKey, nonce: ByteArray) = Cipher.getInstance("AES/GCM/NoPadding").apply {
        init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_LENGTH_BITS, nonce))
    }
}

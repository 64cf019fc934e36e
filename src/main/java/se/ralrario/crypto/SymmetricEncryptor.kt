/*
 * Declares encryption and decryption of byte buffers under a SecretKey, which AesGcmEncryptor
 * implements.
 */
package se.ralrario.crypto

import java.nio.ByteBuffer

interface SymmetricEncryptor {

    fun encrypt(plaintext: ByteBuffer, encryptionKey: SecretKey): ByteBuffer

    fun decrypt(ciphermessage: ByteBuffer, decryptionKey: SecretKey): ByteBuffer
}

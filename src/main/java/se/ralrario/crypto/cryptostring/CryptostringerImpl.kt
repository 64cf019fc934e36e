/*
 * Implements Cryptostringer by joining the format helpers with a SymmetricEncryptor and the key
 * vault's secret key. Encoding text that already carries the marker, or decoding text without it,
 * returns the input unchanged.
 */
package se.ralrario.crypto.cryptostring

import se.ralrario.crypto.SymmetricEncryptor
import se.ralrario.crypto.keyvault.KeyVault

class CryptostringerImpl(
    private val encryptor: SymmetricEncryptor,
    private val keyVault: KeyVault
) : Cryptostringer {

    override suspend fun encode(plaintext: String): String {
        // A leading word joiner marks a string that is already a crypto-string
        if (plaintext.startsWith(CRYPTO_BOM)) {
            return plaintext
        } else {
            // The key is fetched on each call, after the marker check, so strings passed through
            // unchanged never reach the vault.
            val secretKey = keyVault.getSecretKey()
            val (plainbytes, encoding) = plaintextToPlainbytes(plaintext)
            val ciphermessage = encryptor.encrypt(plainbytes, secretKey)
            return encodeAsBase64WithBOM(ciphermessage, encoding)
        }
    }

    override suspend fun decode(cryptostring: String): String {
        if (!cryptostring.startsWith(CRYPTO_BOM)) {
            return cryptostring
        } else {
            val ciphermessageWithEncByte = decodeFromBase64WithBOM(cryptostring)
            // getOrNull moves past the encoding byte, so the buffer handed to decrypt starts after
            // it; an empty payload throws IllegalStateException.
            val encoding = ciphermessageWithEncByte.getOrNull() ?: error("No crypto-string encoding!")
            when (encoding) {
                // Unknown encodings are rejected before any key lookup or decryption.
                ENC_AES_GCM_NO_COMPRESSION, ENC_AES_GCM_DEFLATE -> {}

                else -> error("No valid crypto-string encoding!")
            }
            val secretKey = keyVault.getSecretKey()
            val plainbytes = encryptor.decrypt(ciphermessageWithEncByte, secretKey)
            return plainbytesToPlaintext(plainbytes, encoding)
        }
    }
}

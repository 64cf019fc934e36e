/*
 * Raw key bytes, which AesGcmEncryptor uses directly as an AES key.
 */
package se.ralrario.crypto

typealias SecretKey = ByteArray

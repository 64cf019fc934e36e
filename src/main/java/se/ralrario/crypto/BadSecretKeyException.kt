/*
 * Signals that AesGcmEncryptor's decryption failed its tag check.
 */
package se.ralrario.crypto

class BadSecretKeyException : Exception()

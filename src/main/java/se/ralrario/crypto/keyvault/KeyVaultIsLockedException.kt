/*
 * Exception type with no message or cause; only its class identifies it.
 */
package se.ralrario.crypto.keyvault

class KeyVaultIsLockedException : Exception()

/*
 * Declares another message-less exception type in the key vault package.
 */
package se.ralrario.crypto.keyvault

class InvalidVaultPincodeException : Exception()

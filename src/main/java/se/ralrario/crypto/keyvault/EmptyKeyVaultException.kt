/*
 * Declares a message-less exception type for the key vault package.
 */
package se.ralrario.crypto.keyvault

class EmptyKeyVaultException : Exception()

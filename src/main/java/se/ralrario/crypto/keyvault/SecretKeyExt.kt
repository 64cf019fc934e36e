/*
 * Copies keys, and overwrites keys and PINs in place with zero bytes or NUL characters.
 */
package se.ralrario.crypto.keyvault

import se.ralrario.crypto.Pincode
import se.ralrario.crypto.SecretKey

internal fun SecretKey.copy(): SecretKey = copyOf()

internal fun SecretKey.clear() = fill(0)

internal fun Pincode.clear() = fill('\u0000')

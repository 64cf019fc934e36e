/*
 * Derives a 256-bit (32-byte) key with PBKDF2 and HMAC-SHA256. The finally block clears the spec's
 * internal copy of the password even when derivation throws; the caller's array is left as it is.
 */
package se.ralrario.crypto

import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

private const val KEY_LENGTH_BITS = 256

internal class PBKDF2KeyStretcher : KeyStretcher {
    override fun stretch(pincode: Pincode, salt: Salt, iterations: KeyStretchIterations): SecretKey {
        val spec = PBEKeySpec(pincode, salt.bytes, iterations.value, KEY_LENGTH_BITS)
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        } finally {
            spec.clearPassword()
        }
    }
}

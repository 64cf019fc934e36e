package se.ralrario.crypto.keyvault

import se.ralrario.crypto.KeyStretchIterations
import se.ralrario.crypto.Salt
import se.ralrario.crypto.SecretKey

// Masks a user's secret key with a PIN code.
interface SecretKeyMasker {
    /**
     * Returns a SecretKey, so masked and plain keys share one type.
     */
    fun maskSecretKey(
        secretKey: SecretKey,
        salt: Salt,
        pincode: CharArray,
        iterations: KeyStretchIterations,
    ): SecretKey
}

/*
 * Derives a bit mask from the PIN, salt and iteration count through the injected key stretcher,
 * then XORs it with the secret key to produce the masked key.
 */
package se.ralrario.crypto.keyvault

import se.ralrario.crypto.KeyStretchIterations
import se.ralrario.crypto.KeyStretcher
import se.ralrario.crypto.Salt
import se.ralrario.crypto.SecretKey
import se.ralrario.crypto.xor

class SecretKeyMaskerImpl(
    private val keyStretcher: KeyStretcher,
) : SecretKeyMasker {
    override fun maskSecretKey(
        secretKey: SecretKey,
        salt: Salt,
        pincode: CharArray,
        iterations: KeyStretchIterations,
    ): SecretKey {
        val bitMask = keyStretcher.stretch(pincode, salt, iterations)

        return secretKey.xor(bitMask)
    }
}

/*
 * Derives a SecretKey from a PIN, a salt and an iteration count.
 */
package se.ralrario.crypto

interface KeyStretcher {
    fun stretch(pincode: Pincode, salt: Salt, iterations: KeyStretchIterations): SecretKey
}

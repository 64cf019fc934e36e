/*
 * Wraps salt bytes; random draws 16 bytes from the given Random.
 */
package se.ralrario.crypto

import kotlin.random.Random

private const val SALT_SIZE = 16

@JvmInline
value class Salt(val bytes: ByteArray) {
    companion object {
        fun random(random: Random) = Salt(random.nextBytes(SALT_SIZE))
    }
}

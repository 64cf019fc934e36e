/*
 * Builds a copy of a key with another mask that still equals, hashes and prints as the original,
 * so list and cache lookups match it.
 */
@file:JvmName("SecretBlobKeyKt")

package se.ralrario.crypto.secretblob

fun SecretBlobKey.withMask(hexMask: String): SecretBlobKey {
    // A hex mask needs two characters per byte.
    require(length * 2 == hexMask.length) { "new hex mask must of of length $length" }
    val orig = this
    return object : SecretBlobKey {
        override val length = orig.length
        override val hexMask = hexMask
        override fun equals(other: Any?) = orig == other
        override fun hashCode(): Int = orig.hashCode()
        override fun toString() = orig.toString()
    }
}

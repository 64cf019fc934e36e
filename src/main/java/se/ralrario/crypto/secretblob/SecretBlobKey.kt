/*
 * Describes a blob slice by its byte length and the hex mask applied to it.
 */
package se.ralrario.crypto.secretblob

interface SecretBlobKey {

    val length: Int

    val hexMask: String
}

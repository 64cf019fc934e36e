/*
 * A PIN held as a CharArray, which Pincode.clear can overwrite in place.
 */
package se.ralrario.crypto

typealias Pincode = CharArray

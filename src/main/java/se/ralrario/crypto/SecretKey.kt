package se.ralrario.crypto

typealias SecretKey = ByteArray

fun SecretKey(bytes: ByteArray): SecretKey = bytes

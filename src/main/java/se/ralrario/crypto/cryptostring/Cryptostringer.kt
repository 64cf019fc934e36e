package se.ralrario.crypto.cryptostring

interface Cryptostringer {

    suspend fun encode(plaintext: String): String

    suspend fun decode(cryptostring: String): String
}

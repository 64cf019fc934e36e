/*
 * Small byte-array helpers for UTF-8 and hex conversion, XOR of two equal-length arrays, and a
 * list slice that clamps its range to the list's bounds.
 */
package se.ralrario.crypto

fun ByteArray.toStringUTF8() = String(this, Charsets.UTF_8)

@OptIn(ExperimentalStdlibApi::class)
fun ByteArray.toHexString(): String = this.toHexString(HexFormat.Default)

@OptIn(ExperimentalStdlibApi::class)
fun fromHexString(hexString: String): ByteArray = hexString.hexToByteArray()

/**
 * A length mismatch throws IllegalArgumentException; for example, [0x0F] xor [0xFF] gives [0xF0].
 */
infix fun ByteArray.xor(second: ByteArray): ByteArray {
    require(this.size == second.size) { "Arrays must have the same length, ${this.size} != ${second.size}." }
    val result = ByteArray(this.size)
    for (i in indices) {
        result[i] = ((this[i].toInt() xor second[i].toInt()).toByte())
    }
    return result
}

/**
 * Both ends are clamped, so -2..10 on a 5-item list yields items 0..4, while 7..9 clamps to the
 * empty range 7..4 and yields an empty list.
 */
fun <T> List<T>.safeSlice(indices: IntRange): List<T> {
    val start = indices.first.coerceAtLeast(0)
    val end = indices.last.coerceAtMost(this.size - 1)
    return this.slice(start..end)
}

package se.ralrario.crypto

/**
 * The count is stored with the vault material, so unlocking derives with the count that was
 * written.
 */
@JvmInline
value class KeyStretchIterations(val value: Int) {
    companion object {
        // OWASP's recommendation for PBKDF2 with HMAC-SHA256
        val default = KeyStretchIterations(600_000)
    }
}

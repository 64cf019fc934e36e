/*
 * Prepares storage; callers run migrate before using the key vault.
 */
package se.ralrario.crypto

interface DatabaseMigrator {
    fun migrate()
}

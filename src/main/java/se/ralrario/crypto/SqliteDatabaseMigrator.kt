package se.ralrario.crypto

import se.ralrario.datascope.SqliteDatabase

// The key-value table that holds the key vault
internal const val SCHEMA = "crypto_key_value"

internal class SqliteDatabaseMigrator(private val database: SqliteDatabase) : DatabaseMigrator {
    override fun migrate() {
        // IF NOT EXISTS lets migrate run on every start and leaves stored rows untouched.
        database.execute("CREATE TABLE IF NOT EXISTS $SCHEMA (key TEXT PRIMARY KEY NOT NULL, value BLOB NOT NULL)")
    }
}

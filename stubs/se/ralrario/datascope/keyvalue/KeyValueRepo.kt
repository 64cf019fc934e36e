// Stand-in for the maker's se.ralrario.datascope library: values by key in one table of a SQLite database.
package se.ralrario.datascope.keyvalue

import java.sql.ResultSet
import se.ralrario.datascope.SqliteDatabase

class KeyValueRepo internal constructor(
    private val table: String,
    private val database: SqliteDatabase,
) {
    fun getBytes(key: String): ByteArray? = get(key) { it.getBytes(1) }

    fun getInt(key: String): Int? = get(key) { it.getInt(1) }

    fun putBytes(key: String, value: ByteArray) = put(key, value)

    fun putInt(key: String, value: Int) = put(key, value)

    private fun <T> get(key: String, read: (ResultSet) -> T): T? =
        database.connection.prepareStatement("SELECT value FROM $table WHERE key = ?").use { statement ->
            statement.setString(1, key)
            statement.executeQuery().use { if (it.next()) read(it) else null }
        }

    private fun put(key: String, value: Any) {
        database.connection.prepareStatement("INSERT OR REPLACE INTO $table (key, value) VALUES (?, ?)").use { statement ->
            statement.setString(1, key)
            statement.setObject(2, value)
            statement.executeUpdate()
        }
    }
}

fun createKeyValueRepo(schema: String, database: SqliteDatabase) = KeyValueRepo(schema, database)

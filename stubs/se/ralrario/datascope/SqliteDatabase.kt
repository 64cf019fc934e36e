// Stand-in for the maker's se.ralrario.datascope library: a SQLite database file through sqlite-jdbc.
package se.ralrario.datascope

import java.io.File
import java.sql.Connection
import java.sql.DriverManager

class SqliteDatabase(file: File) : DataScope, ActiveScope {

    internal val connection: Connection = DriverManager.getConnection("jdbc:sqlite:${file.path}")

    fun execute(sql: String) {
        connection.createStatement().use { it.executeUpdate(sql) }
    }

    override suspend fun <T> read(block: suspend (ActiveScope) -> T): T = block(this)

    override suspend fun <T> write(block: suspend (ActiveScope) -> T): T {
        connection.autoCommit = false
        try {
            return block(this).also { connection.commit() }
        } catch (e: Throwable) {
            connection.rollback()
            throw e
        } finally {
            connection.autoCommit = true
        }
    }
}

// Stand-in for the maker's se.ralrario.datascope library: runs a block of storage work and returns its result.
package se.ralrario.datascope

interface DataScope {
    suspend fun <T> read(block: suspend (ActiveScope) -> T): T

    suspend fun <T> write(block: suspend (ActiveScope) -> T): T
}

/*
 * Builds a CryptostringModule over vault.db in the given folder, using Random.Default and a
 * caller-chosen clock and iteration count, and migrates it before returning it.
 */
package se.ralrario.crypto

import java.nio.file.Path
import kotlin.random.Random
import org.slf4j.LoggerFactory
import se.ralrario.crypto.cryptostring.CryptostringModule
import se.ralrario.datascope.SqliteDatabase
import se.ralrario.time.HybridLogicalClock

// A module over a SQLite file in the test's folder, migrated, with few stretch iterations.
internal fun testModule(
    directory: Path,
    iterations: Int = 1_000,
    clock: HybridLogicalClock = HybridLogicalClock(),
): CryptostringModule {
    // Modules made for one directory share this file, so KeyVaultTest can store a key through one
    // module and read it through another.
    val database = SqliteDatabase(directory.resolve("vault.db").toFile())
    return CryptostringModule(
        resolveRandom = { Random.Default },
        resolveSqliteDatabase = { database },
        resolveKeyStretchIterations = { KeyStretchIterations(iterations) },
        resolveClock = { clock },
        resolveLogger = LoggerFactory::getLogger,
    ).apply { resolveDatabaseMigrator().migrate() }
}

// Stand-in for the maker's se.ralrario.time library: a hybrid logical clock's timestamp.
package se.ralrario.time

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

data class HLCTimestamp(
    val wallTimeMillis: Long,
    val counter: Int,
) {
    operator fun minus(other: HLCTimestamp): Duration = (wallTimeMillis - other.wallTimeMillis).milliseconds
}

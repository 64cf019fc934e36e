// Stand-in for the maker's se.ralrario.time library: a hybrid logical clock over a wall clock.
package se.ralrario.time

class HybridLogicalClock(
    private val wallClockMillis: () -> Long = System::currentTimeMillis,
) {
    private var last = HLCTimestamp(wallTimeMillis = 0, counter = 0)

    // Never goes back: a wall clock that stands still or goes back raises the counter.
    @Synchronized
    fun tick(): HLCTimestamp {
        val now = wallClockMillis()
        last = if (now > last.wallTimeMillis) HLCTimestamp(now, 0) else last.copy(counter = last.counter + 1)
        return last
    }
}

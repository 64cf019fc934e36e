/*
 * Wraps another KeyStretcher, timing each stretch and logging the iteration count and duration at
 * info level, then returns the inner key unchanged. If the inner stretcher throws, nothing is
 * logged.
 */
package se.ralrario.crypto

import kotlin.time.measureTimedValue
import org.slf4j.Logger

internal class LoggingKeyStretcherDecorator(
    private val keyStretcher: KeyStretcher,
    private val logger: Logger,
) : KeyStretcher {
    override fun stretch(pincode: Pincode, salt: Salt, iterations: KeyStretchIterations): SecretKey {
        val (secretKey, duration) = measureTimedValue { keyStretcher.stretch(pincode, salt, iterations) }
        logger.info("stretched key with ${iterations.value} iterations in $duration")
        return secretKey
    }
}

/*
 * Sealed vault state: either locked, or unlocked holding the secret key and its unlock timestamp.
 */
package se.ralrario.crypto.keyvault

import se.ralrario.crypto.SecretKey
import se.ralrario.time.HLCTimestamp

internal sealed interface VaultState {
    object Locked : VaultState

    data class Unlocked(
        val secretKey: SecretKey,
        val unlockedAt: HLCTimestamp,
    ) : VaultState
}

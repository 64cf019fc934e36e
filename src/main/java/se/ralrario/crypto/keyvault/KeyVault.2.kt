package se.ralrario.crypto.keyvault

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// Storage keys for the vault's persisted material.
private const val STORE_KEY_CIPHERMESSAGE = "keyVaultCiphermessage"
private const val STORE_KEY_SALT = "keyVaultSalt"
private const val STORE_KEY_ITERATIONS = "keyVaultIterations"

val KEY_VAULT_UNLOCK_PERIOD: Duration = 1.toDuration(DurationUnit.HOURS)

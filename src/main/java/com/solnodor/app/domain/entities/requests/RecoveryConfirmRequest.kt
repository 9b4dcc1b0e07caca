package com.solnodor.app.domain.entities.requests

import com.google.gson.annotations.SerializedName

/**
 * The recovery key from the reset link, with the new password.
 */
data class RecoveryConfirmRequest(
    @SerializedName("key") val key: String,
    @SerializedName("password") val password: String
)

package com.solnodor.app.domain.entities.requests

import com.google.gson.annotations.SerializedName

/**
 * Serialized as {"data": telephone or e-mail}.
 */
data class RecoveryRequest(
    @SerializedName("data") val data: String
)

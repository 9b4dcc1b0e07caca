/*
 * Envelope for a token check: nullable data payload and nullable error string.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class CheckTokenDataResponse(
    @SerializedName("data") val data: CheckTokenResponse?,
    @SerializedName("error") val error: String?
)

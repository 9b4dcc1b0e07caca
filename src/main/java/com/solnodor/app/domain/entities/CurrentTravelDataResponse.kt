/*
 * Envelope for the current travel: nullable travel payload and nullable integer status.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class CurrentTravelDataResponse (
    @SerializedName("data") val data: CurrentTravelResponse?,
    @SerializedName("status") val status: Int?
)

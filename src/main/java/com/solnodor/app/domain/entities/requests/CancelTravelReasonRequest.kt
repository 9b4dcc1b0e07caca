/*
 * Request body naming which travel is cancelled, by its uuid, and why, by a reason id such as a
 * CancelOption id.
 */
package com.solnodor.app.domain.entities.requests

import com.google.gson.annotations.SerializedName

/**
 * Serialized as {"travel": {"uuid": ..., "reason_id": ...}}.
 */
data class CancelTravelReasonRequest(
    @SerializedName("travel") val travel: CancelTravelReasonData
)

data class CancelTravelReasonData(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("reason_id") val reasonId: Int
)

/*
 * Wraps TravelData so Gson nests it under the travel_request key.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class Travel(
    @field:SerializedName("travel_request") var travel: TravelData
)

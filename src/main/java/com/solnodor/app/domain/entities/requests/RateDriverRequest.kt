/*
 * Body carrying the driver's rating as a float score.
 */
package com.solnodor.app.domain.entities.requests

import com.google.gson.annotations.SerializedName

data class RateDriverRequest(
    @SerializedName("score") val score: Float
)

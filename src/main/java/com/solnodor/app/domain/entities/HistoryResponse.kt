/*
 * Wraps the trip history list that the JSON carries under data.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class HistoryResponse(

    @SerializedName("data")
    var travels: List<HistoryData>
)

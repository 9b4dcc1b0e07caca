/*
 * Cancel-travel request body; Gson nests the data under travel_request.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class CancelTravel(@SerializedName("travel_request") var travel: CancelTravelData)

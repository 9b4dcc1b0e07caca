/*
 * Coordinates and travel id sent when cancelling; Gson writes them as latitude, longitude and
 * travel_id.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class CancelTravelData(@SerializedName("latitude") var latitude: Double,
                            @SerializedName("longitude") var longitude: Double,
                            @SerializedName("travel_id") var travelId: String)

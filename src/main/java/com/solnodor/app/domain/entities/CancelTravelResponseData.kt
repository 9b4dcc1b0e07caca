/*
 * Carries a cancelled travel parsed by Gson: origin and destination coordinates and addresses,
 * distance, a numeric status, a uuid and a nested CancelTravelUser.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from each SerializedName, so travel_status_id fills status and the adress keys
 * fill the Address properties.
 */
data class CancelTravelResponseData (
    @SerializedName("origin_latitude") var originLatitude: Double,
    @SerializedName("origin_longitude") var originLongitude: Double,
    @SerializedName("origin_adress") var originAddress: String,
    @SerializedName("origin_adress_reference") var originAddressReference: String?,
    @SerializedName("destination_latitude") var destinationLatitude: Double,
    @SerializedName("destination_longitude") var destinationLongitude: Double,
    @SerializedName("destination_adress") var destinationAddress: String,
    @SerializedName("distance") var distance: Double,
    @SerializedName("travel_status_id") var status: Int,
    @SerializedName("user") var user: CancelTravelUser,
    @SerializedName("uuid") var uuid: String
)

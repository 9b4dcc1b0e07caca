/*
 * Holds one trip as Gson reads it from JSON: origin and destination addresses and coordinates,
 * distance, status id, uuid, access code, and a nested DriverResponse that may be null.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

/**
 * The annotations choose each property's JSON key: the address properties read keys spelled
 * "adress", and status reads "travel_status_id".
 */
data class CurrentTravelResponse(
        @SerializedName("destination_adress") val destinationAddress: String,
        @SerializedName("destination_latitude") val destinationLatitude: Double,
        @SerializedName("destination_longitude") val destinationLongitude: Double,
        @SerializedName("distance") val distance: Long,
        @SerializedName("origin_adress") val originAddress: String,
        @SerializedName("origin_adress_reference") val originAddressReference: String,
        @SerializedName("origin_latitude") val originLatitude: Double,
        @SerializedName("origin_longitude") val originLongitude: Double,
        @SerializedName("travel_status_id") val status: Int,
        @SerializedName("uuid") val uuid: String,
        @SerializedName("access_code") val accessCode: String,
        @SerializedName("driver") val driver: DriverResponse?
)

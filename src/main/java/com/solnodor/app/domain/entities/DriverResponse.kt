package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

/**
 * Properties take values from the annotated JSON keys, so vehicleName is read from "vehicule".
 */
data class DriverResponse(
        @SerializedName("fee") val fee: Double,
        @SerializedName("name") val name: String,
        @SerializedName("photo_url") val photoUrl: String,
        @SerializedName("plaque_number") val plaqueNumber: String,
        @SerializedName("telephone") val telephone: String,
        @SerializedName("vehicule") val vehicleName: String,
        @SerializedName("latitude") val latitude: Double,
        @SerializedName("longitude") val longitude: Double
)

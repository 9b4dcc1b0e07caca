/*
 * Describes one trip for JSON through Gson: origin and destination coordinates and addresses,
 * vehicle type, a minimum and maximum distance, a status id and a coupon.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

/**
 * Gson uses the keys in the SerializedName annotations, not the property names, so properties can
 * be renamed but the key strings must keep their exact spelling; only originAddressReference may
 * be null.
 */
data class TravelData (

        @SerializedName("origin_latitude")
        val originLatitude: Double,

        @SerializedName("origin_longitude")
        val originLongitude: Double,

        @SerializedName("origin_adress")
        val originAddress: String,

        @SerializedName("destination_latitude")
        val destinationLatitude: Double,

        @SerializedName("destination_longitude")
        val destinationLongitude: Double,

        @SerializedName("destination_adress")
        val destinationAddress: String,

        @SerializedName("type_of_vehicule")
        val vehicleType: Int,

        @SerializedName("min_distance")
        val minDistance: Int,

        @SerializedName("max_distance")
        val maxDistance: Int,

        @SerializedName("origin_adress_reference")
        val originAddressReference: String?,

        @SerializedName("status")
        val statusId: Int,

        @SerializedName("coupon")
        val coupon: String
)

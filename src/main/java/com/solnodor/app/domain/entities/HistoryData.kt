/*
 * Describes one past trip as Gson reads it from JSON, each Kotlin property bound to its wire key
 * through @SerializedName.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

/**
 * Coordinates and distance are Doubles, total and travelStatusId are Ints, and the three times
 * stay as raw Strings. Gson fills fields by reflection, so a missing key can leave a non-null
 * property null or zero.
 */
data class HistoryData(

    @SerializedName("accepted_time")
    var acceptedTime: String,
    @SerializedName("destination_adress")
    var destinationAddress: String,
    @SerializedName("destination_latitude")
    var destinationLatitude: Double,
    @SerializedName("destination_longitude")
    var destinationLongitude: Double,
    @SerializedName("distance")
    var distance: Double,
    @SerializedName("end_time")
    var endTime: String,
    @SerializedName("origin_adress")
    var originAddress: String,
    @SerializedName("origin_adress_reference")
    var originAddressReference: String,
    @SerializedName("origin_latitude")
    var originLatitude: Double,
    @SerializedName("origin_longitude")
    var originLongitude: Double,
    @SerializedName("start_time")
    var startTime: String,
    @SerializedName("total")
    var total: Int,
    @SerializedName("travel_status_id")
    var travelStatusId: Int,
    @SerializedName("uuid")
    var uuid: String)

/*
 * Holds a Gson-mapped location update for a uuid, reading coordinates from the "lat" and "lng"
 * keys.
 */
package com.solnodor.app.domain.entities.events

import com.google.gson.annotations.SerializedName

data class TravelUpdateLocationEvent(
    @SerializedName("uuid")
    val uuid: String?,
    @SerializedName("lat")
    val latitude: Double?,
    @SerializedName("lng")
    val longitude: Double?
)

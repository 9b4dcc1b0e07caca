/*
 * Latitude and longitude that Gson reads from the lat and lng keys.
 */
package com.solnodor.app.domain.entities.maps

import com.google.gson.annotations.SerializedName

data class NearbyPlaceLatLngResponse(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double
)

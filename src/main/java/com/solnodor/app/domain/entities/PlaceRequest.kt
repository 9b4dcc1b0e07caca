/*
 * Carries an optional search query plus coordinates, which Gson serializes under the short keys
 * lat and lng.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class PlaceRequest(

    @SerializedName("query")
    val query: String?,
    @SerializedName("lat")
    val latitude: Double,
    @SerializedName("lng")
    val longitude: Double
)

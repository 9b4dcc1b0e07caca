/*
 * One place from the search answer, read by Gson: its name, description and place id.
 */
package com.solnodor.app.domain.entities.maps

import com.google.gson.annotations.SerializedName

data class NearbyPlace(
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("place_id") val placeId: String
)

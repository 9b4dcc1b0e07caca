package com.solnodor.app.domain.entities.maps

import com.google.gson.annotations.SerializedName

/**
 * The Directions API answer: routes made of legs, each with its duration and its steps' encoded
 * polylines.
 */
data class RouteResponse(
    @SerializedName("routes") val routes: List<Routes>
)

data class Routes(
    @SerializedName("legs") val legs: List<Legs>
)

data class Legs(
    @SerializedName("duration") val duration: Duration,
    @SerializedName("steps") val steps: List<Steps>
)

data class Duration(
    @SerializedName("value") val value: Int
)

data class Steps(
    @SerializedName("polyline") val polyline: Polyline
)

data class Polyline(
    @SerializedName("points") val points: String
)

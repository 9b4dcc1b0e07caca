/*
 * Holds a driver's name and coordinates in mutable properties, unlike the read-only
 * DriverResponse.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class Driver(
        var name: String,
        @SerializedName("latitude")
        var latitude: Double,
        @SerializedName("longitude")
        var longitude: Double)

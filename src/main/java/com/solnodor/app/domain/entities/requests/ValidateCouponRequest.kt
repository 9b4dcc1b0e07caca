/*
 * Body sent to check a coupon code at the given latitude and longitude.
 */
package com.solnodor.app.domain.entities.requests

import com.google.gson.annotations.SerializedName

data class ValidateCouponRequest(
    @SerializedName("code") val code: String,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double
)

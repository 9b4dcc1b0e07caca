/*
 * Holds a nullable promotional message and coupon value, the coupon kept as a string.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class CheckConfigurationResponse (
        @SerializedName("promo_message") val promoMessage: String?,
        @SerializedName("promo_coupon_value") val promoCouponValue: String?
)

/*
 * Holds the message and status text of a coupon validation result, which arrives wrapped in
 * ValidateDataCouponResponses.
 */
package com.solnodor.app.domain.entities.responses

data class ValidateCouponResponses(
    val message: String,
    val status: String
)

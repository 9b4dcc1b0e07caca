/*
 * Wraps the coupon validation result under a data field, the shape that MainRepository.coupon
 * returns.
 */
package com.solnodor.app.domain.entities.responses

data class ValidateDataCouponResponses(
    val data: ValidateCouponResponses
)

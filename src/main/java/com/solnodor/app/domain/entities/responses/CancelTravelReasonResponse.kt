/*
 * Carries the message and status text returned after a trip cancellation reason is sent.
 */
package com.solnodor.app.domain.entities.responses

data class CancelTravelReasonResponse(
    val message: String,
    val status: String
)

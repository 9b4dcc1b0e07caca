/*
 * Carries the message and status text that password recovery and password change calls return.
 */
package com.solnodor.app.domain.entities.responses

data class BaseRecoveryResponse(
    val message: String,
    val status: String
)

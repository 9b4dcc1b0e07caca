/*
 * Holds the message string that Gson reads from the JSON key message.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    @field:SerializedName("message") var message: String
)

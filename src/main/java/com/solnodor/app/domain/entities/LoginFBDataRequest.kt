/*
 * Nests a LoginFBRequest under the JSON key user for sending.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

class LoginFBDataRequest(
    @SerializedName("user")
    val user: LoginFBRequest
)

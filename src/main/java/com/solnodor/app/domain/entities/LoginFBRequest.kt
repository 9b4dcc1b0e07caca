/*
 * Pairs a telephone with a token; property fbToken serializes as token.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

class LoginFBRequest(
    @SerializedName("telephone")
    val telephone: String,
    @SerializedName("token")
    val fbToken: String
)

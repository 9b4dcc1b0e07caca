/*
 * Payload of a token check: the user, a token string, and nullable promotional configuration.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class CheckTokenResponse (
    @SerializedName("configuration") val configuration: CheckConfigurationResponse?,
    @SerializedName("user") val user: User,
    @SerializedName("token") val token: String
)

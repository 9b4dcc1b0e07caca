/*
 * Login payload: a session token, the User, and a nullable configuration.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class LoginData(

    @SerializedName("token")
    var token: String,
    @SerializedName("user")
    var user: User,
    @SerializedName("configuration")
    val configuration: CheckConfigurationResponse?
)

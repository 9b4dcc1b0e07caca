/*
 * Login reply in which every field is nullable, so callers must null-check data before reading the
 * token or user.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class LoginResponse(

    @SerializedName("data")
    var data: LoginData?,
    @SerializedName("error")
    var error: String?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("status_code")
    var statusCode: Int?,
    @SerializedName("error_title")
    var errorTitle: String?
)

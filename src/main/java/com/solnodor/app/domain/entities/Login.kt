/*
 * Login credentials body; the account identifier is sent under data.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

class Login(

    @SerializedName("data")
    var data: String,
    @SerializedName("password")
    var password: String
)

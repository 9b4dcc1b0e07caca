/*
 * Holds sign-up fields that Gson maps to the name, telephone, email and password keys; Register
 * nests this object.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class NewUser(
    @field:SerializedName("name") var name: String,
    @field:SerializedName("telephone") var telephone: String,
    @field:SerializedName("email") var email: String,
    @field:SerializedName("password") var password: String
)

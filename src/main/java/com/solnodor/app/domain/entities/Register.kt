/*
 * Wraps a NewUser so Gson nests its fields under the user key.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class Register(
    @field:SerializedName("user") var user: NewUser
)

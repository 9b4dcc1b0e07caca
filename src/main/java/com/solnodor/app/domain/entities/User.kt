/*
 * Gson model of a user profile whose three mutable fields map to display_name, email and
 * telephone.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class User(
		@SerializedName("display_name")
        var displayName: String,

		@SerializedName("email")
        var email: String,

		@SerializedName("telephone")
        var telephone: String
)

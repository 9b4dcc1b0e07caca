/*
 * Wraps a push token under the token_push key; RegisterPush nests it.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class Push(
    @field:SerializedName("token_push") var token: String
)

/*
 * Wraps a Push so Gson nests its token under the push key.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class RegisterPush(
    @field:SerializedName("push") var push: Push
)

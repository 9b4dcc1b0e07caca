/*
 * Holds the user name nested under the user key of CancelTravelResponseData.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class CancelTravelUser(
    @SerializedName("name") var name: String
)

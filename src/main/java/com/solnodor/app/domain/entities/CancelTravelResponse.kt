/*
 * Cancel-travel reply, which Gson fills from its top-level data field.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

data class CancelTravelResponse(@SerializedName("data") var data: CancelTravelResponseData)

/*
 * Gson model of a trip reply: an optional driver list, a status string, a timeout in seconds and
 * an optional error.
 */
package com.solnodor.app.domain.entities

import com.google.gson.annotations.SerializedName

/**
 * getTimeout multiplies the Int timeout by 1000 before widening, so a timeout of 30 gives 30000L.
 */
data class TravelResponse (

		@field:SerializedName("drivers")
        val drivers: List<Driver>?,

		@field:SerializedName("status")
        val status: String,

		@field:SerializedName("timeout")
        val timeout: Int = 0,

		@SerializedName("error")
        val error: String?

)

// Timeout converted from seconds to milliseconds.
fun TravelResponse.getTimeout(): Long = (this.timeout * 1000).toLong()

/*
 * Holds a Gson-mapped travel payload whose fields are all nullable, with integer travel status
 * codes beside it.
 */
package com.solnodor.app.domain.entities.events

import com.google.gson.annotations.SerializedName

data class DataTravel (
    @SerializedName("total")
    val total: Double?,
    @SerializedName("travel_status_id")
    val travelStatusId: Int?,
    @SerializedName("latitude")
    val latitude: Double?,
    @SerializedName("longitude")
    val longitude: Double?,
    @SerializedName("origin_adress")
    val originAddress: String?,
    @SerializedName("uuid")
    val uuid: String?,
    @SerializedName("access_code")
    val accessCode: String?
) {
    /**
     * The status values run from 1 to 7 for travelStatusId, which is a plain nullable Int, so no
     * range is enforced.
     */
    companion object {
        const val OPEN = 1
        const val ACCEPTED = 2
        const val PRE_STARTED = 3
        const val STARTED = 4
        const val FINISHED = 5
        const val CANCELED_USER = 6
        const val CANCELED_DRIVER = 7

        /**
         * SOURCE retention drops this annotation at compile time, so it gives no runtime check.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class TravelStatus
    }
}

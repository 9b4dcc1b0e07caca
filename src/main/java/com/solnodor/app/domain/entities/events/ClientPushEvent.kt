/*
 * Pairs travel data and optional driver data with a nullable uuid.
 */
package com.solnodor.app.domain.entities.events

data class ClientPushEvent(
    val uuid: String?,
    val dataTravel: DataTravel,
    val driverData: DriverData?
)

/*
 * Pairs non-null travel data with optional driver data, carrying no uuid.
 */
package com.solnodor.app.domain.entities.events

data class ClientSocketEvent(
    val dataTravel: DataTravel,
    val driverData: DriverData?
)

/*
 * Declares suspending calls that fetch a driver and send a rating score; neither returns a value.
 */
package com.solnodor.app.domain.repositories

interface DriverRepository {
    suspend fun getDriver()
    suspend fun rateDriver(score: Float)
}

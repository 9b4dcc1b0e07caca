/*
 * Sends a driver rating to the API, using the bearer token held in Globals; any exception is
 * logged and swallowed.
 */
package com.solnodor.app.data.repositories

import android.util.Log
import com.solnodor.app.data.network.ArreApi
import com.solnodor.app.domain.entities.requests.RateDriverRequest
import com.solnodor.app.domain.preferences.Globals
import com.solnodor.app.domain.repositories.DriverRepository

class DriverRepositoryImpl(private val arreApi: ArreApi, private val globals: Globals) : DriverRepository {

    override suspend fun getDriver() {
    }

    override suspend fun rateDriver(score: Float) {
        try {
            // The token is read at call time, so a login must have stored it first.
            arreApi.rateDriver("Bearer ${globals.token}", RateDriverRequest(score))
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, e.message)
        }
    }
}

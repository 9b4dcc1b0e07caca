/*
 * Fetches history from the API with the stored bearer token; any exception is logged and turned
 * into a null result.
 */
package com.solnodor.app.data.repositories

import android.util.Log
import com.solnodor.app.data.network.ArreApi
import com.solnodor.app.domain.entities.HistoryResponse
import com.solnodor.app.domain.preferences.Globals
import com.solnodor.app.domain.repositories.HistoryRepository

class HistoryRepositoryImpl(private val arreApi: ArreApi, private val globals: Globals) :
    HistoryRepository {
    override suspend fun getHistory(): HistoryResponse? {
        return try {
            val bearer = "Bearer ${globals.token}"
            // The token in Globals must already be set by a login.
            arreApi.getHistory(bearer)
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, e.message)
            null
        }
    }

}

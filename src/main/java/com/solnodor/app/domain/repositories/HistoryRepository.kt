/*
 * Declares one suspending fetch of trip history whose result may be null.
 */
package com.solnodor.app.domain.repositories

import com.solnodor.app.domain.entities.HistoryResponse

interface HistoryRepository {
    suspend fun getHistory(): HistoryResponse?
}

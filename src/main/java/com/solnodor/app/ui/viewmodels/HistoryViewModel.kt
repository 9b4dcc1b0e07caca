/*
 * Exposes the history from HistoryRepository to the UI as LiveData.
 */
package com.solnodor.app.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.solnodor.app.domain.entities.HistoryResponse
import com.solnodor.app.domain.repositories.HistoryRepository
import com.solnodor.app.ui.viewmodels.base.BaseViewModel

class HistoryViewModel(private val historyRepository: HistoryRepository) : BaseViewModel() {

    /**
     * Each call builds a fresh LiveData whose block runs once it is observed and emits a single
     * value, which may be null.
     */
    fun getHistory(): LiveData<HistoryResponse?> = liveData {
        emit(historyRepository.getHistory())
    }
}

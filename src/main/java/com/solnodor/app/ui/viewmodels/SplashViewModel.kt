/*
 * Gives the splash screen the result of SplashRepository's token check as LiveData.
 */
package com.solnodor.app.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.solnodor.app.domain.entities.CheckTokenDataResponse
import com.solnodor.app.domain.repositories.SplashRepository
import com.solnodor.app.ui.viewmodels.base.BaseViewModel

class SplashViewModel(private val repository: SplashRepository) : BaseViewModel() {

    /**
     * Runs the check once the LiveData is observed and emits one possibly null result, with a new
     * check on each call.
     */
    fun checkToken(): LiveData<CheckTokenDataResponse?> = liveData {
        emit(repository.checkToken())
    }
}

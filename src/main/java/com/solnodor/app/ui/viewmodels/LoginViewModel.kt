/*
 * Wraps LoginRepository's password login, fb token login and recovery requests in LiveData. Each
 * call starts its own one-shot request when observed.
 */
package com.solnodor.app.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.solnodor.app.domain.entities.LoginResponse
import com.solnodor.app.domain.entities.responses.BaseRecoveryResponse
import com.solnodor.app.domain.repositories.LoginRepository
import com.solnodor.app.ui.viewmodels.base.BaseViewModel

class LoginViewModel(private val loginRepository: LoginRepository) : BaseViewModel() {

    /**
     * The data argument is passed through unchanged with the password, and the repository's
     * possibly null response is emitted once.
     */
    fun login(data: String, password: String): LiveData<LoginResponse?> = liveData {
        emit(loginRepository.login(data, password))
    }

    /**
     * Takes only a token here, unlike the register form's fb call, which also sends a telephone.
     */
    fun fb(fbToken: String): LiveData<LoginResponse?> = liveData {
        emit(loginRepository.fb(fbToken))
    }

    /**
     * Emits a BaseRecoveryResponse, not a LoginResponse.
     */
    fun recovery(data: String): LiveData<BaseRecoveryResponse?> = liveData {
        emit(loginRepository.recovery(data))
    }

}

/*
 * Wraps the repository's password change in a LiveData whose builder block runs the call once
 * observed and emits its possibly null result.
 */
package com.solnodor.app.ui.recovery.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.solnodor.app.domain.entities.responses.BaseRecoveryResponse
import com.solnodor.app.domain.repositories.LoginRepository
import com.solnodor.app.ui.viewmodels.base.BaseViewModel

class RecoveryViewModel(
    private val loginRepository: LoginRepository
) : BaseViewModel() {

    fun changePassword(key: String, password: String): LiveData<BaseRecoveryResponse?> = liveData {
        emit(loginRepository.changePassword(key, password))
    }
}

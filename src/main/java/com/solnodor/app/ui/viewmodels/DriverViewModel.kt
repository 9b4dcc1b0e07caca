/*
 * Lets a screen send a driver rating to DriverRepository on a coroutine in viewModelScope, so the
 * work is cancelled once the ViewModel is cleared.
 */
package com.solnodor.app.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.solnodor.app.domain.repositories.DriverRepository
import com.solnodor.app.ui.viewmodels.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DriverViewModel(private val driverRepository: DriverRepository) : BaseViewModel() {

    fun getDriver() {

    }

    fun rateDriver(score: Float) {
        // The repository call runs on Dispatchers.IO, off the main thread, and nothing is returned
        // to the caller.
        viewModelScope.launch(Dispatchers.IO) {
            driverRepository.rateDriver(score)
        }
    }
}

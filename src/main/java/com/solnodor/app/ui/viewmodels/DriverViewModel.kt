package com.solnodor.app.ui.viewmodels

import com.solnodor.app.domain.repositories.DriverRepository
import com.solnodor.app.ui.viewmodels.base.BaseViewModel

/**
 * View model for driver actions, backed by DriverRepository.
 */
class DriverViewModel(private val driverRepository: DriverRepository) : BaseViewModel() {

    fun getDriver() {

    }

    fun rateDriver(score: Float) {

    }
}

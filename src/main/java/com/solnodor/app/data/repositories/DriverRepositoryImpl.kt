package com.solnodor.app.data.repositories

import com.solnodor.app.data.network.ArreApi
import com.solnodor.app.domain.repositories.DriverRepository

class DriverRepositoryImpl(private val arreApi: ArreApi) : DriverRepository {

    override suspend fun getDriver() {
    }

    override suspend fun rateDriver(score: Float) {
    }
}

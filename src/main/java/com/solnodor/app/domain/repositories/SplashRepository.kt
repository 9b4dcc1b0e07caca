/*
 * Declares one suspending token check that takes no parameters and whose result may be null.
 */
package com.solnodor.app.domain.repositories

import com.solnodor.app.domain.entities.CheckTokenDataResponse

interface SplashRepository {
    suspend fun checkToken(): CheckTokenDataResponse?
}

/*
 * Declares suspending sign-in calls, by credentials or through fb with a token, plus password
 * recovery and change; every return type is nullable, so callers must handle null.
 */
package com.solnodor.app.domain.repositories

import com.solnodor.app.domain.entities.LoginResponse
import com.solnodor.app.domain.entities.responses.BaseRecoveryResponse

interface LoginRepository {
    suspend fun login(data: String, password: String): LoginResponse?
    suspend fun fb(fbToken: String): LoginResponse?
    suspend fun changePassword(key: String, password: String): BaseRecoveryResponse?
    suspend fun recovery(data: String): BaseRecoveryResponse?
}

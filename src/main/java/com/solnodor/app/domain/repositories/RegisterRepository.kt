/*
 * Declares suspending sign-up from form fields, and fb, which pairs a telephone number with a
 * token and returns a login response.
 */
package com.solnodor.app.domain.repositories

import com.solnodor.app.domain.entities.LoginResponse
import com.solnodor.app.domain.entities.RegisterResponse

interface RegisterRepository {
    suspend fun register(name: String, telephone: String, email: String, password: String): RegisterResponse?
    suspend fun fb(telephone: String, fbToken: String): LoginResponse?
}

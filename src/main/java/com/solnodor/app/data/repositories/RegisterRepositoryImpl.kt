/*
 * Wraps two sign-up network calls behind the registration repository: a plain one with name,
 * telephone, email and password, and one with a telephone and a token. Any exception is logged and
 * turned into a null result. The token-based call also copies the returned session into the shared
 * Globals store. It sets the login flag, token, telephone and display name, plus the promo message
 * and coupon value when the response carries them.
 */
package com.solnodor.app.data.repositories

import android.util.Log
import com.solnodor.app.data.network.ArreApi
import com.solnodor.app.domain.entities.LoginFBDataRequest
import com.solnodor.app.domain.entities.LoginFBRequest
import com.solnodor.app.domain.entities.LoginResponse
import com.solnodor.app.domain.entities.NewUser
import com.solnodor.app.domain.entities.Register
import com.solnodor.app.domain.entities.RegisterResponse
import com.solnodor.app.domain.preferences.Globals
import com.solnodor.app.domain.repositories.RegisterRepository

class RegisterRepositoryImpl(
    private val arreApi: ArreApi,
    private val globals: Globals
) : RegisterRepository {

    override suspend fun register(
        name: String,
        telephone: String,
        email: String,
        password: String
    ): RegisterResponse? {
        return try {
            val register = Register(NewUser(name, telephone, email, password))
            arreApi.register(register)
        } catch (ex: Exception) {
            Log.e(this::class.java.simpleName, ex.message)
            null
        }
    }

    override suspend fun fb(telephone: String, fbToken: String): LoginResponse? {
        return try {
            val loginFBDataRequest = LoginFBDataRequest(LoginFBRequest(telephone, fbToken))
            val response = arreApi.registerFB(loginFBDataRequest)
            // Globals is written only when the response has data, but a response without data is
            // still returned unchanged to the caller.
            response?.data?.let {
                globals.setLogin(true)
                globals.token = it.token
                globals.telephone = it.user.telephone
                globals.username = it.user.displayName
                // Each promo field is copied only if present, so a missing value leaves the one
                // already stored in Globals untouched.
                it.configuration?.let { configuration ->
                    configuration.promoMessage?.let {
                        globals.promoMessage = it
                    }
                }
                it.configuration?.let { configuration ->
                    configuration.promoCouponValue?.let {
                        globals.promoCouponValue = it
                    }
                }
            }
            response
        } catch (ex: Exception) {
            Log.e(this::class.java.simpleName, ex.message)
            null
        }
    }
}

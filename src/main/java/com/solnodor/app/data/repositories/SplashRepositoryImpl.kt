/*
 * Checks the stored session token with the server and refreshes the shared Globals from the
 * answer. The login flag follows whether the response has data. Token, user and promo fields are
 * then copied the same way as after a token-based sign-up.
 */
package com.solnodor.app.data.repositories

import android.util.Log
import com.solnodor.app.data.network.ArreApi
import com.solnodor.app.domain.entities.CheckTokenDataResponse
import com.solnodor.app.domain.preferences.Globals
import com.solnodor.app.domain.repositories.SplashRepository
import retrofit2.HttpException

class SplashRepositoryImpl(
    private val arreApi: ArreApi,
    private val globals: Globals
) : SplashRepository {

    override suspend fun checkToken(): CheckTokenDataResponse? {
        return try {
            // The stored token is sent as a bearer authorization value.
            val token = "Bearer ${globals.token}"
            val response = arreApi.check(token)
            response?.error?.let {
                Log.e(this::class.java.simpleName, it)
            }
            globals.setLogin(response?.data != null)
            response?.data?.let {
                globals.token = it.token
                globals.telephone = it.user.telephone
                globals.username = it.user.displayName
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
            // Only an HTTP 401 clears the login flag; any other failure, such as a network error,
            // leaves the flag as it was and just returns null.
            if ((ex as? HttpException)?.code() == 401) globals.setLogin(false)
            null
        }
    }
}

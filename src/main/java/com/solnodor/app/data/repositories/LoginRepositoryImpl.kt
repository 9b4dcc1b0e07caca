/*
 * Logs in with credentials or a Facebook token, stores the session data in Globals, and sends
 * password recovery requests and their confirmations. Both login paths share the same follow-up
 * steps: they set the logged-in flag, then copy the token, telephone and display name, and copy
 * the promo values only when the server supplies them. Every method catches any exception, logs
 * its message and returns null. Callers therefore see a network failure and a rejected request the
 * same way.
 */
package com.solnodor.app.data.repositories

import android.util.Log
import com.solnodor.app.data.network.ArreApi
import com.solnodor.app.domain.entities.Login
import com.solnodor.app.domain.entities.LoginFBDataRequest
import com.solnodor.app.domain.entities.LoginFBRequest
import com.solnodor.app.domain.entities.LoginResponse
import com.solnodor.app.domain.entities.requests.RecoveryConfirmRequest
import com.solnodor.app.domain.entities.requests.RecoveryRequest
import com.solnodor.app.domain.entities.responses.BaseRecoveryResponse
import com.solnodor.app.domain.preferences.Globals
import com.solnodor.app.domain.repositories.LoginRepository

class LoginRepositoryImpl(private val arreApi: ArreApi, private val globals: Globals) :
    LoginRepository {

    override suspend fun login(data: String, password: String): LoginResponse? {
        return try {
            val loginResponse = arreApi.login(Login(data, password))

            // This runs whenever the API call returns without throwing, even when the response or
            // its data is null.
            globals.setLogin(true)
            loginResponse?.data?.let {
                globals.token = it.token
                globals.telephone = it.user.telephone
                globals.username = it.user.displayName
                // Promo values are overwritten only when both configuration and the value are
                // non-null; otherwise earlier stored values remain.
                it.configuration?.promoMessage?.let { message ->
                    globals.promoMessage =
                        message
                }
                it.configuration?.promoCouponValue?.let { message ->
                    globals.promoCouponValue =
                        message
                }
            }
            loginResponse
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, e.message)
            null
        }
    }

    override suspend fun fb(fbToken: String): LoginResponse? {
        return try {
            val loginResponse =
                arreApi.loginFB(LoginFBDataRequest(LoginFBRequest(telephone = "", fbToken = fbToken)))

            // Uses the same post-login handling as login(), so changes to one path should be
            // mirrored in the other.
            globals.setLogin(true)
            loginResponse?.data?.let {
                globals.token = it.token
                globals.telephone = it.user.telephone
                globals.username = it.user.displayName
                it.configuration?.promoMessage?.let { message ->
                    globals.promoMessage =
                        message
                }
                it.configuration?.promoCouponValue?.let { message ->
                    globals.promoCouponValue =
                        message
                }
            }
            loginResponse
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, e.message)
            null
        }
    }

    override suspend fun recovery(data: String): BaseRecoveryResponse? {
        return try {
            // Starts recovery for the given identifier and returns the server's response.
            arreApi.recovery(RecoveryRequest(data))
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, e.message)
            null
        }
    }

    override suspend fun changePassword(key: String, password: String): BaseRecoveryResponse? {
        return try {
            // Sends the recovery key with the new password to the confirmation endpoint.
            arreApi.confirmRecovery(RecoveryConfirmRequest(key, password))
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, e.message)
            null
        }
    }
}

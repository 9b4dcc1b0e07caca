/*
 * Keeps the login flag, two tokens, phone number, username and two promo strings in one
 * SharedPreferences instance, one key per value. Each setter writes its key in a single edit, and
 * each getter reads it back, so values persist across restarts. Before a value is first written,
 * reads return false or an empty string.
 */
package com.solnodor.app.data.preferences

import android.content.SharedPreferences
import androidx.core.content.edit
import com.solnodor.app.domain.preferences.Globals

class GlobalsImpl(private val sharedPreferences: SharedPreferences): Globals {
    override fun setLogin(active: Boolean) {
        // The androidx edit block applies the change asynchronously by default, but the in-memory
        // map updates at once, so an immediate read sees the new value.
        sharedPreferences.edit {
            putBoolean(LOGIN_ACTIVE,active)
        }
    }

    override val isLoginActive: Boolean get() {
        return sharedPreferences.getBoolean(LOGIN_ACTIVE, false)
    }

    override var token: String
        set(token) {
        sharedPreferences.edit{
            putString(TOKEN, token)
        }
    }
        get() {
        // Returns the empty-string default when the key has never been written; the same pattern
        // applies to every string getter below.
        return sharedPreferences.getString(TOKEN,"") as String
    }

    override var tokenPush: String
        set(token) {
        sharedPreferences.edit{
            putString(TOKEN_PUSH, token)
        }
    }
        get() {
        return sharedPreferences.getString(TOKEN_PUSH,"") as String
    }

    override var telephone: String
        set(telephone) {
        sharedPreferences.edit {
            putString(TELEPHONE, telephone)
        }
    }
        get() {
        return sharedPreferences.getString(TELEPHONE,"") as String
    }

    override var username: String
        set(username) {
        sharedPreferences.edit {
            putString(USERNAME, username)
        }
    }
        get() {
        return sharedPreferences.getString(USERNAME,"") as String
    }

    override var promoMessage: String
        set(promo) {
        sharedPreferences.edit {
            putString(CURRENT_PROMO, promo)
        }
    }
        get() {
        return sharedPreferences.getString(CURRENT_PROMO,"") as String
    }

    override var promoCouponValue: String
        set(promo) {
        sharedPreferences.edit {
            putString(PROMO_COUPON_VALUE, promo)
        }
    }
        get() {
        return sharedPreferences.getString(PROMO_COUPON_VALUE,"") as String
    }


    companion object{
        const val LOGIN_ACTIVE = "LOGIN_ACTIVE"
        const val TOKEN = "TOKEN"
        const val TELEPHONE = "TELEPHONE"
        const val USERNAME = "USERNAME"
        const val CURRENT_PROMO = "CURRENT_PROMO"
        /**
         * The stored key string, not the constant's name, identifies saved data; changing this
         * text would orphan previously stored coupon values.
         */
        const val PROMO_COUPON_VALUE = "PROMO_CUPON_VALUE"
        const val TOKEN_PUSH = "TOKEN_PUSH"
    }

}

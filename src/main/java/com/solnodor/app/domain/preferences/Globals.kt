/*
 * Declares mutable session values and a login flag that is written through setLogin and read
 * through isLoginActive.
 */
package com.solnodor.app.domain.preferences

interface Globals {
    var username: String
    var telephone: String
    var promoCouponValue: String
    var promoMessage: String
    var tokenPush: String
    var token: String
    fun setLogin(active: Boolean)
    val isLoginActive: Boolean
}

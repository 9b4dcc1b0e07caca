/*
 * Extension functions let a fragment or an activity open the login, registration, FB registration,
 * main and recovery screens. Fragment variants get their host through requireActivity, which
 * throws IllegalStateException when the fragment is not attached. Each public function then
 * forwards to a private helper that passes the target class, the activity and, where needed, a
 * Bundle of extras to openActivity.
 */
package com.solnodor.app.extensions

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.ui.activities.LoginActivity
import com.solnodor.app.ui.activities.MainActivity
import com.solnodor.app.ui.activities.register.FBRegisterStepOneActivity
import com.solnodor.app.ui.activities.register.RegisterActivity
import com.solnodor.app.ui.recovery.RecoveryActivity

fun Fragment.showLoginActivity() =
    showLogin(requireActivity())

fun Activity.showLoginActivity() =
    showLogin(this)

fun Fragment.showRegisterActivity() =
        showRegister(requireActivity())

fun Activity.showRegisterActivity() =
        showRegister(this)

fun Fragment.showFBRegisterActivity(fb: String) =
        showFBRegister(fb, requireActivity())

fun Activity.showFBRegisterActivity(fb: String) =
        showFBRegister(fb, this)

fun Fragment.showMainActivity() =
        showMain(requireActivity())

fun Activity.showMainActivity() =
        showMain(this)

fun Activity.showRecoveryActivity(link:String) =
        showRecovery(this,link)


private fun showLogin(activity: Activity){
    // The login flag is written as false to the activity's preferences before navigation, so it is
    // cleared whichever caller opens the login screen.
    GlobalsImpl(PreferencesHelper.getPreferences(activity)).setLogin(false)
    openActivity(LoginActivity::class.java, activity = activity)
}

private fun showRegister(activity: Activity){
    openActivity(RegisterActivity::class.java, activity = activity)
}

private fun showFBRegister(fb: String, activity: Activity){
    val bundle = Bundle()
    // The token is stored under the screen's own PARAM_FB_TOKEN constant, so the receiving
    // activity must read that same key.
    bundle.putString(FBRegisterStepOneActivity.PARAM_FB_TOKEN, fb)
    openActivity(FBRegisterStepOneActivity::class.java, bundle = bundle, activity = activity)
}

private fun showMain(activity: Activity) {
    openActivity(MainActivity::class.java, activity = activity)
}

/**
 * replace drops every occurrence of the prefix, so a link made of the prefix plus abc123 passes
 * abc123, while a link without the prefix is passed on unchanged.
 */
private fun showRecovery(activity: Activity, link:String) {
    // The recovery key is whatever follows the change-user link prefix
    val apikey = link.replace("https://recovery.example/changeUser/", "")
    val bundle = Bundle()
    bundle.putString(RecoveryActivity.PARAM_DYNAMIC_KEY, apikey)
    openActivity(RecoveryActivity::class.java, bundle = bundle, activity = activity)
}

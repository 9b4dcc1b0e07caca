/*
 * Drives RecoveryActivity, which reads a key from its PARAM_DYNAMIC_KEY extra and submits two
 * password fields. A valid key comes from starting recovery for a new user on the stub server and
 * reading back the key it recorded. Success shows an alert whose positive button opens
 * LoginActivity, and the new password then works for login. Each kind of bad input, an unknown key
 * and a missing key each raise their own alert message.
 */
package com.solnodor.app

import android.content.DialogInterface
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.solnodor.app.ui.activities.LoginActivity
import com.solnodor.app.ui.recovery.RecoveryActivity
import kotlinx.android.synthetic.main.main_fragment.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(ServerTestRunner::class)
class RecoveryTest {

    private fun recoveryScreen(key: String?): RecoveryActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), RecoveryActivity::class.java)
        // With a null key the extra is left out entirely, which is the no-key case.
        key?.let { intent.putExtra(RecoveryActivity.PARAM_DYNAMIC_KEY, it) }
        // setup() takes the activity through create, start and resume so its views can be clicked.
        return Robolectric.buildActivity(RecoveryActivity::class.java, intent).setup().get()
    }

    private fun submit(activity: RecoveryActivity, password: String, password2: String) {
        activity.eTxtPassword.setText(password)
        activity.eTxtPassword2.setText(password2)
        activity.btnChange.performClick()
    }

    @Test
    fun newPasswordFromTheLinkIsSetThenLoginOpens() {
        val telephone = Server.newUser()
        Server.call("POST", "api/v1/client/recovery", JSONObject().put("data", telephone))
        // The key is read back from the stub rather than from a mail.
        val key = Server.call("GET", "stub/recovery-key?user=$telephone").getString("key")

        val activity = recoveryScreen(key)
        submit(activity, "newpass", "newpass")
        val alert = idleUntilAlert()
        assertEquals(activity.getString(R.string.common_success), alert.titleText())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntilStarted(activity, LoginActivity::class.java)
        // login reads data.token with getJSONObject, so it throws unless newpass is accepted.
        Server.login(telephone, "newpass")
    }

    @Test
    fun eachFormErrorAndAnUnknownKeyHaveTheirAlert() {
        val activity = recoveryScreen("unknown-key")
        // In order: first field empty, second empty, four characters, mismatch, then a valid pair
        // rejected because the key is unknown.
        val cases = listOf(
            Triple("", "abcdef", R.string.recovery_error_message),
            Triple("abcdef", "", R.string.recovery_error_message_field_2),
            Triple("abcd", "abcd", R.string.recovery_error_password_length),
            Triple("abcdef", "abcdeg", R.string.recovery_error_message_no_match),
            Triple("abcdef", "abcdef", R.string.recovery_service_error)
        )
        for ((password, password2, message) in cases) {
            submit(activity, password, password2)
            // Dismissing each alert before the next submit leaves only the new one showing.
            idleUntilAlert(activity.getString(message)).dismiss()
        }

        // A fresh screen without a key; its message is looked up through the first activity's
        // resources, which hold the same strings.
        submit(recoveryScreen(null), "abcdef", "abcdef")
        idleUntilAlert(activity.getString(R.string.recovery_error_message_no_key))
    }
}

/*
 * Robolectric tests of the login screen against the test server. A telephone and password log in,
 * store the session in the globals and open the main screen. The button's enabled state follows
 * the password field. A wrong password, an unknown recovery user and an unknown Facebook token
 * each end in an alert. Views are reached through the Kotlin synthetic properties of
 * activity_login.
 */
package com.solnodor.app

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.facebook.AccessToken
import com.solnodor.app.ui.activities.LoginActivity
import com.solnodor.app.ui.activities.MainActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(ServerTestRunner::class)
class LoginTest {

    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun loginStoresTheSessionAndOpensMain() {
        val telephone = Server.newUser()
        val activity = loginScreen()
        activity.eTxtEmail.setText(telephone)
        activity.eTxtPassword.setText("secret1")
        assertTrue(activity.btnArre.isEnabled)
        activity.btnArre.performClick()

        idleUntilStarted(activity, MainActivity::class.java)
        assertTrue(globals().isLoginActive)
        assertTrue(globals().token.isNotEmpty())
        assertEquals(telephone, globals().telephone)
        assertEquals("User $telephone", globals().username)
        assertTrue(globals().promoCouponValue.isNotEmpty())
    }

    @Test
    fun buttonFollowsTheFormAndWrongPasswordShowsTheAlert() {
        val telephone = Server.newUser()
        val activity = loginScreen()
        activity.eTxtEmail.setText(telephone)
        activity.eTxtPassword.setText("abcd")
        // The password abcd keeps the button disabled while secret1 and wrong-password enable it;
        // wrong-password is then sent to the server and refused.
        assertFalse(activity.btnArre.isEnabled)
        activity.eTxtPassword.setText("wrong-password")
        assertTrue(activity.btnArre.isEnabled)
        activity.btnArre.performClick()

        idleUntilAlert(activity.getString(R.string.login_wrong_credentials))
        assertFalse(globals().isLoginActive)
    }

    private fun askRecovery(activity: LoginActivity, user: String) {
        activity.txtRecovery.performClick()
        val dialog = latestDialog() as AlertDialog
        // The recovery dialog's input sits two FrameLayouts deep inside the AlertDialog's custom
        // frame; this path follows that layout and fails with a cast or null error if the layout
        // changes.
        val frame = dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!
        ((frame.getChildAt(0) as FrameLayout).getChildAt(0) as EditText).setText(user)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun passwordResetIsRequestedOrRefused() {
        val telephone = Server.newUser()
        val activity = loginScreen()
        askRecovery(activity, telephone)
        // A known telephone gets an alert titled with the success string, and an unknown e-mail
        // gets the recovery service error.
        assertEquals(activity.getString(R.string.common_success), idleUntilAlert().titleText())

        askRecovery(activity, "nobody@mail.example")
        idleUntilAlert(activity.getString(R.string.recovery_service_error))
    }

    @Test
    fun facebookLoginOpensMainOrShowsTheServerError() {
        val fbToken = "fb-" + Server.uniqueTelephone()
        // Registers a user tied to a fresh token through the server's Facebook registration, so
        // that token is known to it.
        Server.call("POST", "api/v1/client/registrer/fb",
            JSONObject().put("user", JSONObject().put("telephone", Server.uniqueTelephone()).put("token", fbToken)))
        AccessToken.setCurrentAccessToken(AccessToken(fbToken))
        val activity = loginScreen()
        // A cancelled activity result with that request code is delivered first; pressing the
        // button afterwards must still log in.
        shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_CANCELED, null)
        activity.btnFb.performClick()
        idleUntilStarted(activity, MainActivity::class.java)
        assertTrue(globals().token.isNotEmpty())

        // An unregistered token must give an alert with a non-empty title and start no activity.
        AccessToken.setCurrentAccessToken(AccessToken("fb-unknown"))
        val other = loginScreen()
        other.btnFb.performClick()
        assertFalse(idleUntilAlert().titleText().isNullOrEmpty())
        assertTrue(startedActivity(other) == null)
        // The current access token is shared static state of the Facebook SDK, so it is reset to
        // null for the tests that follow.
        AccessToken.setCurrentAccessToken(null)
    }
}

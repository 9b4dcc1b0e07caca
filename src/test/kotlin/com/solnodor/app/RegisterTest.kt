/*
 * Covers the registration entry screen, the phone and e-mail form, and the sign-up step that takes
 * a Facebook access token. Views are driven directly, and each started intent is followed with
 * idleUntilStarted, which also consumes it. The form test checks that the submit button waits for
 * a valid e-mail. Sign-up then hands an intent to LoginActivity, which, built from that intent,
 * reaches MainActivity and stores the username. The token sign-up tests rely on the stub server
 * accepting a token once and refusing it afterwards.
 */
package com.solnodor.app

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.facebook.AccessToken
import com.solnodor.app.ui.activities.LoginActivity
import com.solnodor.app.ui.activities.MainActivity
import com.solnodor.app.ui.activities.RegisterFormActivity
import com.solnodor.app.ui.activities.register.FBRegisterStepOneActivity
import com.solnodor.app.ui.activities.register.RegisterActivity
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.activity_register_form.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(ServerTestRunner::class)
class RegisterTest {

    @Test
    fun registerScreenLeadsToLoginFormOrFacebookSignUp() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.txtLogin.performClick()
        // idleUntilStarted pops the intent, so the next check sees only the following start.
        idleUntilStarted(activity, LoginActivity::class.java)
        activity.btnPhone.performClick()
        idleUntilStarted(activity, RegisterFormActivity::class.java)

        activity.btnFb.performClick()
        // One looper pass; with no current access token the click must start nothing.
        idleUntil { true }
        assertTrue(startedActivity(activity) == null)
        AccessToken.setCurrentAccessToken(AccessToken("fb-signup"))
        // With a current token set, the click passes its string on as PARAM_FB_TOKEN.
        activity.btnFb.performClick()
        val next = idleUntilStarted(activity, FBRegisterStepOneActivity::class.java)
        assertEquals("fb-signup", next.getStringExtra(FBRegisterStepOneActivity.PARAM_FB_TOKEN))
        // Cleared so later tests start without a current token.
        AccessToken.setCurrentAccessToken(null)
    }

    @Test
    fun registerFormSignsUpThenLogsIn() {
        val telephone = Server.uniqueTelephone()
        val form = Robolectric.buildActivity(RegisterFormActivity::class.java).setup().get()
        form.eTxtName.setText("Ana")
        form.eTxtPhone.setText(telephone)
        form.eTxtEmail.setText("not-an-email")
        form.eTxtPassword.setText("secret1")
        // The three other fields are filled, so only the invalid e-mail keeps the button disabled.
        assertFalse(form.btnArre.isEnabled)
        form.eTxtEmail.setText("$telephone@mail.example")
        assertTrue(form.btnArre.isEnabled)
        form.btnArre.performClick()

        val toLogin = idleUntilStarted(form, LoginActivity::class.java)
        assertTrue(form.isFinishing)
        // Built from the very intent the form started, so the login screen gets whatever the form
        // put in it.
        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        idleUntilStarted(login, MainActivity::class.java)
        assertEquals("Ana", globals().username)
    }

    private fun fbSignUp(token: String): FBRegisterStepOneActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FBRegisterStepOneActivity::class.java)
            .putExtra(FBRegisterStepOneActivity.PARAM_FB_TOKEN, token)
        return Robolectric.buildActivity(FBRegisterStepOneActivity::class.java, intent).setup().get()
    }

    @Test
    fun facebookSignUpWithATenDigitPhoneOpensMain() {
        val telephone = Server.uniqueTelephone()
        // The token embeds the unique telephone, so it is new on the shared stub.
        val activity = fbSignUp("fb-$telephone")
        // Accessed by id instead of synthetic properties.
        activity.findViewById<EditText>(R.id.eTxtPhone).setText(telephone)
        activity.findViewById<Button>(R.id.btnArre).performClick()
        idleUntilStarted(activity, MainActivity::class.java)
        assertEquals(telephone, globals().telephone)
    }

    @Test
    fun facebookSignUpRefusesAWrongPhoneAndATakenToken() {
        val activity = fbSignUp("fb-taken")
        // Five digits, where the sign-up expects ten like uniqueTelephone gives.
        activity.findViewById<EditText>(R.id.eTxtPhone).setText("12345")
        activity.findViewById<Button>(R.id.btnArre).performClick()
        idleUntilAlert(activity.getString(R.string.register_form_fb_error_telephone)).dismiss()

        activity.findViewById<EditText>(R.id.eTxtPhone).setText(Server.uniqueTelephone())
        activity.findViewById<Button>(R.id.btnArre).performClick()
        // The first sign-up with fb-taken succeeds and claims the token on the stub.
        idleUntilStarted(activity, MainActivity::class.java)
        val again = fbSignUp("fb-taken")
        again.findViewById<EditText>(R.id.eTxtPhone).setText(Server.uniqueTelephone())
        again.findViewById<Button>(R.id.btnArre).performClick()
        // The second sign-up with the same token fails even with a fresh phone; only the alert
        // title is checked.
        assertEquals(again.getString(R.string.common_error), idleUntilAlert().titleText())
    }
}

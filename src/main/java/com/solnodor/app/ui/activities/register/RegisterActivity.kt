/*
 * Runs the register screen, with two Facebook sign-up paths and links to the login screen and the
 * phone form. onCreate initializes the Facebook SDK, creates the callback manager and registers
 * the inner Callback before any button can be tapped. The Facebook button calls facebookLogin,
 * which registers a second callback on the same manager and then starts a read-permission login.
 * Login results come back through onActivityResult, which must forward them to callbackManager for
 * either callback to run.
 */
package com.solnodor.app.ui.activities.register

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.solnodor.app.R
import com.solnodor.app.extensions.openActivity
import com.solnodor.app.extensions.showFBRegisterActivity
import com.solnodor.app.ui.activities.LoginActivity
import com.solnodor.app.ui.activities.RegisterFormActivity
import com.solnodor.app.utils.helpers.ArreLog
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONException

class RegisterActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; onActivityResult reads it, so it must not be touched before onCreate.
     */
    private lateinit var callbackManager: CallbackManager

    companion object {
        private const val TAG = "RegisterActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // Runs before CallbackManager and LoginManager are used below, so the SDK is set up before
        // they need it.
        FacebookSdk.sdkInitialize(applicationContext)
        callbackManager = CallbackManager.Factory.create()

        // Must come after callbackManager is created, since registration takes that manager.
        setFacebookLoginCallback()
        setListeners()
    }

    private fun setFacebookLoginCallback() {
        LoginManager
            .getInstance()
            .registerCallback(callbackManager, Callback())
    }

    private fun setListeners() {
        findViewById<AppCompatTextView>(R.id.txtLogin).setOnClickListener { _: View -> openActivity(LoginActivity::class.java) }
        findViewById<AppCompatButton>(R.id.btnFb).setOnClickListener { _: View -> facebookLogin() }
        findViewById<AppCompatButton>(R.id.btnPhone).setOnClickListener { _: View -> openActivity(RegisterFormActivity::class.java) }
    }

    /**
     * Handles a successful login by asking the Graph API for the user's profile. It then opens the
     * phone form pre-filled with that name and email.
     */
    inner class Callback : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            // The Graph callback runs later, after executeAsync returns, so everything inside the
            // try happens off this method's flow.
            val request =
                GraphRequest.newMeRequest(loginResult.accessToken, GraphRequest.GraphJSONObjectCallback { json, response ->
                    try {
                        val name = json.getString("name")
                        // getString throws JSONException when the key is absent, for example if no
                        // email comes back; the catch then logs it and no form opens.
                        val email = json.getString("email")

                        val bundle = Bundle()
                        bundle.putString("name", name)
                        bundle.putString("email", email)

                        openActivity(RegisterFormActivity::class.java, bundle = bundle)

                        // Logs out only after the form has been opened with the data, so the
                        // Facebook session does not outlive the profile read.
                        LoginManager
                            .getInstance()
                            .logOut()
                    } catch (e: JSONException) {
                        ArreLog.d(TAG, "error: ${e.message}")
                    }
                })

            val bundle = Bundle()
            // Limits the response to these two fields; it has to be set on the request before
            // executeAsync sends it.
            bundle.putString("fields", "name, email")
            request.parameters = bundle
            request.executeAsync()
        }

        override fun onCancel() {
            ArreLog.d(TAG, "Register with facebook was canceled")
        }

        override fun onError(exception: FacebookException) {
            ArreLog.e(TAG, "error: ${exception.message}")
        }

    }

    /**
     * Registers a callback that passes the current access token string to showFBRegisterActivity,
     * then starts the login asking only for the email permission.
     */
    private fun facebookLogin() {
        LoginManager
            .getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // If there is no current access token, nothing happens and nothing is logged.
                    AccessToken.getCurrentAccessToken()?.let {
                        ArreLog.d(TAG, "Success facebook")
                        this@RegisterActivity.showFBRegisterActivity(it.token)
                    }
                }

                override fun onCancel() {
                    ArreLog.d(TAG, "Facebook cancel login")
                }

                override fun onError(exception: FacebookException) {
                    ArreLog.e(TAG, "Error al iniciar login con facebook ${exception.localizedMessage}")
                }
            })
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hands the login result to the manager, which dispatches it to the registered
        // FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

}

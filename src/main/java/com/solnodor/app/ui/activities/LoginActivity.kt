/*
 * Drives the login screen: credentials from the form, or from intent extras at launch, go to
 * LoginViewModel, and the observed LiveData result either opens the main screen and finishes this
 * activity or shows an error alert. Setup order matters because the view model factory captures
 * repository and the listeners call into viewModel. The Facebook path registers a callback with
 * the SDK, gets the SDK result through onActivityResult, and trades the access token through
 * viewModel.fb. On success it registers the stored push token in the background. Password recovery
 * uses a dialog built in code that observes viewModel.recovery.
 */
package com.solnodor.app.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.solnodor.app.R
import com.solnodor.app.data.network.ArreApi
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.LoginRepositoryImpl
import com.solnodor.app.data.repositories.MainRepositoryImpl
import com.solnodor.app.domain.entities.LoginResponse
import com.solnodor.app.domain.repositories.LoginRepository
import com.solnodor.app.extensions.onTextChange
import com.solnodor.app.extensions.openActivity
import com.solnodor.app.extensions.showAlert
import com.solnodor.app.extensions.showMainActivity
import com.solnodor.app.ui.activities.base.BaseActivity
import com.solnodor.app.ui.activities.register.RegisterActivity
import com.solnodor.app.ui.viewmodels.LoginViewModel
import com.solnodor.app.ui.viewmodels.base.BaseViewModelFactory
import com.solnodor.app.utils.helpers.ArreLog
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    companion object {
        /**
         * Log tag passed to every ArreLog call in this activity, including those in the nested
         * callbacks.
         */
        val TAG = LoginActivity::class.java.simpleName
    }

    /**
     * Obtained through ViewModelProviders, so the instance kept for this activity is reused
     * instead of being created again.
     */
    private lateinit var viewModel: LoginViewModel

    /**
     * Assigned anew on each Facebook button tap; onActivityResult checks isInitialized before
     * using it.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * Built in setRepository and captured by the view model factory lambda, so it must be set
     * before setViewModel runs.
     */
    private lateinit var repository: LoginRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initializes the SDK before the layout is inflated and before facebookLogin touches
        // LoginManager.
        FacebookSdk.sdkInitialize(applicationContext)
        setContentView(R.layout.activity_login)

        // Order is required: repository, then view model, then listeners that use the view model.
        setRepository()
        setViewModel()
        setListeners()

        // For example, user "ana" with an empty or missing password returns here, and the form is
        // shown without logging in.
        val user = intent?.extras?.getString("param_login_user")
        if (user.isNullOrEmpty()) return
        val password = intent?.extras?.getString("param_login_password")
        if (password.isNullOrEmpty()) return

        // Auto-login runs only when both extras are present and non-empty.
        login(user, password)
    }

    private fun setRepository() {
        val preferences = PreferencesHelper.getPreferences(this)
        val globals = GlobalsImpl(preferences)
        // The same preferences-backed globals are built again in the Facebook observer to read the
        // push token.
        repository = LoginRepositoryImpl(ArreServices.instance, globals)
    }

    private fun setViewModel() {
        // The factory lambda is used only when the provider has no LoginViewModel stored for this
        // activity yet.
        viewModel = ViewModelProviders.of(this, BaseViewModelFactory { LoginViewModel(repository) }).get(LoginViewModel::class.java)
        setViewModel(viewModel)
    }

    private fun setListeners() {

        txtRegister.setOnClickListener {
            openActivity(RegisterActivity::class.java)
        }

        // Every edit to either field recomputes whether the login button is enabled.
        eTxtEmail.onTextChange({ validate() })
        eTxtPassword.onTextChange({ validate() })

        txtRecovery.setOnClickListener { showRecoveryDialog() }

        btnPhone.setOnClickListener {
            container_types_of_login.visibility = View.GONE
            container_login_with_telephone.visibility = View.VISIBLE
        }

        // Reads both fields at click time. Until a field changes, the button keeps whatever
        // enabled state the layout gives it.
        btnArre.setOnClickListener { login(eTxtEmail.text.toString(), eTxtPassword.text.toString()) }

        btnFb.setOnClickListener { facebookLogin() }

    }

    // Validate the form
    private fun validate() {
        btnArre.isEnabled = isFormComplete()
    }

    private fun isFormComplete(): Boolean {
        if (eTxtEmail.text.toString().isBlank()) return false
        // The password must be non-blank and at least 5 characters: "abcd" fails and "abcde"
        // passes. Spaces count toward the length, so " ab  " passes.
        if (eTxtPassword.text.toString().isBlank() || eTxtPassword.text.toString().length < 5) return false

        return true
    }

    private fun showRecoveryDialog() {
        val builder = AlertDialog.Builder(this)
        // The EditText is wrapped in a FrameLayout so the padding below insets it inside the
        // dialog.
        val alert = FrameLayout(this)
        val editText = EditText(this)
        editText.hint = getString(R.string.login_recovery_message)
        editText.maxLines = 1
        alert.setPadding(45, 15, 45, 0)

        builder.setTitle(R.string.common_recovery)
        alert.addView(editText)

        builder.setView(alert)
        builder.setPositiveButton(getString(R.string.common_recovery)) { _, _ ->
            val userName = editText.text.toString()
            viewModel.setLoading(true)
            // Each tap observes a new LiveData tied to this activity's lifecycle. A status other
            // than ERROR or SUCCESS matches no branch, so no alert is shown.
            viewModel.recovery(userName).observe(this, Observer {
                viewModel.setLoading(false)

                it?.let {
                    when (it.status) {
                        ArreApi.ERROR -> {
                            showAlert(this, getString(R.string.common_error), getString(R.string.recovery_service_error)) {}
                        }
                        ArreApi.SUCCESS -> {
                            showAlert(this, getString(R.string.common_success), it.message) {}
                        }
                    }
                } ?: run {
                    // A null result shows the same message as an ERROR status.
                    showAlert(this, getString(R.string.common_error), getString(R.string.recovery_service_error)) {}
                }
            })
        }
        builder.setNegativeButton(getString(R.string.common_cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    private fun login(user: String, password: String) {
        viewModel.setLoading(true)
        // Any non-null response counts as success here. Its fields are not inspected, unlike the
        // Facebook path, which checks error first.
        viewModel.login(user, password).observe(this, Observer<LoginResponse?> {
            viewModel.setLoading(false)

            it?.let {
                showMainActivity()
                finish()
            } ?: run {
                showAlert(this, R.string.common_error, R.string.login_wrong_credentials) {}
            }
        })
    }

    private fun facebookLogin() {
        // Each tap creates a new manager and registers another callback on the shared
        // LoginManager.
        callbackManager = CallbackManager.Factory.create()

        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // Reads the SDK's current token rather than loginResult.accessToken. If that is
                // null, nothing happens and no progress bar is shown.
                val token = AccessToken.getCurrentAccessToken()
                token?.let {

                    showProgress(indeterminateBar)

                    ArreLog.d(TAG, "Success facebook")
                    viewModel.fb(it.token).observe(this@LoginActivity, object : Observer<LoginResponse?> {
                        override fun onChanged(response: LoginResponse?) {
                            // Globals are built on each emission so the push token is read from
                            // preferences at that moment.
                            val globals = GlobalsImpl(PreferencesHelper.getPreferences(this@LoginActivity))

                            hideProgress(indeterminateBar)

                            response?.let {

                                // A response carrying error shows it under errorTitle, or under
                                // the generic title when errorTitle is null. The return then
                                // leaves onChanged, which skips push registration and navigation.
                                it.error?.let { error ->
                                    showAlert(this@LoginActivity, it.errorTitle ?: getString(R.string.common_error), error){}
                                    return
                                }

                                val repositoryPush = MainRepositoryImpl(ArreServices.instance, globals = globals)
                                // Runs on the IO dispatcher in GlobalScope, so the launch is not
                                // bound to this activity, which finishes just after. An empty
                                // stored token is skipped.
                                GlobalScope.launch (Dispatchers.IO) {
                                    val tokenPush = globals.tokenPush
                                    if (tokenPush.isNotEmpty()) repositoryPush.registerPush(tokenPush)
                                }
                                this@LoginActivity.showMainActivity()
                                finish()
                                return


                            } ?: run {
                                showAlert(this@LoginActivity, R.string.common_error, R.string.register_form_fb_error){}
                            }

                        }
                    })
                }
            }

            override fun onCancel() {
                ArreLog.d(TAG, "Facebook cancel login")
            }

            override fun onError(exception: FacebookException) {
                ArreLog.e(TAG, "Error al iniciar login con facebook ${exception.localizedMessage}")
            }
        })

        // Asks only for the email read permission. The outcome reaches the registered callback
        // through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards the result to the Facebook SDK so the callback registered in facebookLogin
        // fires. callbackManager is assigned there, so a result before any Facebook tap is not
        // forwarded.
        if (::callbackManager.isInitialized) callbackManager.onActivityResult(requestCode, resultCode, data)
        // The super call runs after the SDK forwarding, for every result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * When login succeeds, it requests name and email from the Graph API and passes them in a
     * bundle to RegisterFormActivity. It then logs out of Facebook so the registration form starts
     * without a live session.
     */
    inner class Callback: FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {

            val request = GraphRequest.newMeRequest(loginResult.accessToken, object : GraphRequest.GraphJSONObjectCallback {
                override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                    try {
                        // A reply that lacks "name" or "email" throws JSONException, which is only
                        // logged; the form is then not opened and logout is skipped.
                        val firstName = jsonObject!!.getString("name")
                        val email = jsonObject.getString("email")

                        val bundle = Bundle()
                        bundle.putString("name", firstName)
                        bundle.putString("email", email)

                        openActivity(RegisterFormActivity::class.java, bundle = bundle)
                        LoginManager.getInstance().logOut()

                    } catch (error: JSONException) {
                        ArreLog.d(TAG, "error: ${error.message}")
                    }
                }
            })

            val parameters = Bundle()
            // Limits the Graph response to the two keys read in onCompleted.
            parameters.putString("fields", "name, email")
            request.parameters = parameters
            // Runs off the main thread, and onCompleted receives the result later.
            request.executeAsync()
        }

        override fun onCancel() {
            ArreLog.d(TAG, "Register with facebook was canceled")
        }

        override fun onError(exception: FacebookException) {
            ArreLog.e(TAG, "error: ${exception.message}")
        }
    }
}

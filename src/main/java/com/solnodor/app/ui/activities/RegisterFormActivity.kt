/*
 * Collects a name, phone, email and password, and keeps the submit button enabled only while every
 * field passes the checks in isFormComplete. onCreate prefills the name and email from the launch
 * intent, then builds the repository and the view model over it. Every edit to a field re-runs the
 * checks. A tap sends the four values through the view model and observes the result. A non-null
 * result opens LoginActivity with the phone and password as extras.
 */
package com.solnodor.app.ui.activities

import android.os.Bundle
import android.util.Patterns
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.solnodor.app.R
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.RegisterRepositoryImpl
import com.solnodor.app.domain.entities.RegisterResponse
import com.solnodor.app.domain.repositories.RegisterRepository
import com.solnodor.app.extensions.onTextChange
import com.solnodor.app.extensions.openActivity
import com.solnodor.app.ui.activities.base.BaseActivity
import com.solnodor.app.ui.viewmodels.RegisterFormViewModel
import com.solnodor.app.ui.viewmodels.base.BaseViewModelFactory
import kotlinx.android.synthetic.main.activity_register_form.*

class RegisterFormActivity : BaseActivity() {

    private lateinit var repository: RegisterRepository
    private lateinit var viewModel: RegisterFormViewModel

    // setRepository must run before setViewModel, because the factory lambda reads the lateinit
    // repository when the view model is created and would throw if it were still unset.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_form)

        setToolbar()
        getExtras()
        setRepository()
        setViewModel()
        setListeners()

    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            txtTitle.text = getString(R.string.register_form_title)
        }
    }

    // Only the name and email can come from the intent; the phone and password always start from
    // the layout.
    private fun getExtras() {
        intent?.let {
            it.extras?.let { extras->
                eTxtName.setText(extras.getString("name"))
                eTxtEmail.setText(extras.getString("email"))
            }
        }
    }

    private fun setRepository() {
        repository = RegisterRepositoryImpl(ArreServices.instance, GlobalsImpl(PreferencesHelper.getPreferences(this)))
    }

    private fun setViewModel() {
        viewModel = ViewModelProviders.of(this, BaseViewModelFactory { RegisterFormViewModel(repository) }).get(RegisterFormViewModel::class.java)
    }

    // Each text field re-runs validate on every change, so the button tracks the current form;
    // until the first edit its state is whatever the layout sets.
    private fun setListeners() {

        eTxtName.onTextChange {
            validate()
        }

        eTxtPhone.onTextChange {
            validate()
        }

        eTxtEmail.onTextChange {
            validate()
        }

        eTxtPassword.onTextChange {
            validate()
        }

        btnArre.setOnClickListener {
            register()
        }
    }

    private fun validate() {
        btnArre.isEnabled = isFormComplete()
    }

    private fun isFormComplete(): Boolean {
        if(eTxtName.text.toString().isBlank()) {
            return false
        }

        if(eTxtPhone.text.toString().isBlank()) {
            return false
        }

        val email = eTxtEmail.text.toString()
        if(email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return false
        }

        val password = eTxtPassword.text.toString()
        // The isBlank check still matters here: five spaces have length 5 but are rejected, while
        // "abcd" fails only on length and "abcde" passes.
        if(password.isBlank() || password.length < 5) {
            return false
        }

        return true
    }

    private fun register() {

        showProgress(indeterminateBar)

        // Each tap calls register again and attaches a new observer to the returned LiveData; the
        // progress bar is hidden on any emission, null included.
        viewModel.register(eTxtName.text.toString(), eTxtPhone.text.toString(), eTxtEmail.text.toString(), eTxtPassword.text.toString()).
        observe(this, Observer<RegisterResponse?> { response ->

            hideProgress(indeterminateBar)

            // A null response leaves the user on the form with no message, while a non-null one
            // forwards the phone as the login user along with the password.
            response?.let {
                val extras = Bundle().apply {
                    putString("param_login_user", eTxtPhone.text.toString())
                    putString("param_login_password", eTxtPassword.text.toString())
                }

                openActivity(LoginActivity::class.java, true, extras)
            }


        })

    }

}

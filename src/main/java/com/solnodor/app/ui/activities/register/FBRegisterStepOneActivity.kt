/*
 * Collects a phone number on the Facebook sign-up screen and sends it, with a token carried in the
 * launching intent, through the register view model. onCreate builds the repository before the
 * view model because the factory closure reads it. A successful reply registers any stored push
 * token in the background and opens the main screen. A missing reply or an error reply shows an
 * alert instead.
 */
package com.solnodor.app.ui.activities.register

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.solnodor.app.R
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.MainRepositoryImpl
import com.solnodor.app.data.repositories.RegisterRepositoryImpl
import com.solnodor.app.domain.repositories.RegisterRepository
import com.solnodor.app.extensions.showAlert
import com.solnodor.app.extensions.showMainActivity
import com.solnodor.app.ui.activities.base.BaseActivity
import com.solnodor.app.ui.viewmodels.RegisterFormViewModel
import com.solnodor.app.ui.viewmodels.base.BaseViewModelFactory
import kotlinx.android.synthetic.main.activity_fbregister_step_one.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FBRegisterStepOneActivity: BaseActivity() {

    // MARK: - Vars.
    private lateinit var viewModel: RegisterFormViewModel
    private lateinit var repository: RegisterRepository

    // MARK: - Hooks Cycle life.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fbregister_step_one)

        // Must run before setViewModel, because the factory lambda reads the lateinit repository
        // and would throw if it were unset.
        setRepository()
        setViewModel()

        txtTitle.text = getString(R.string.register_form_fb_toolbar)

        btnArre.setOnClickListener {
            if(isComplete()) {

                this.showProgress(indeterminateBar)

                // Without a string extra under PARAM_FB_TOKEN, no request is made.
                intent?.extras?.getString(PARAM_FB_TOKEN)?.let { token ->

                    this.viewModel.fb(eTxtPhone.text.toString(), token).observe(this, Observer {
                        val globals = GlobalsImpl(PreferencesHelper.getPreferences(this))

                        // Hidden before branching, so touch input comes back on the success path
                        // and on both error paths.
                        this.hideProgress(indeterminateBar)

                        // A null result shows the generic Facebook error. A result carrying an
                        // error string shows that text instead.
                        it?.let {
                            it.error?.let {
                                // Show Alert
                                showAlert(this, getString(R.string.common_error), it) {}
                            } ?: run {
                                // Built per successful reply from the same stored globals that the
                                // register repository uses.
                                val mainRepository = MainRepositoryImpl(ArreServices.instance, globals = globals)
                                // Register the push token in the background when one is stored
                                GlobalScope.launch (Dispatchers.IO) {
                                    // An empty stored push token skips registration entirely.
                                    if (globals.tokenPush.isNotEmpty()) {
                                        mainRepository.registerPush(globals.tokenPush)
                                    }
                                }
                                // Runs straight away, without waiting for the push registration
                                // launched above.
                                showMainActivity()
                            }
                        } ?: run {
                            // Show Alert
                            showAlert(this, R.string.common_error, R.string.register_form_fb_error) {}
                        }
                    })
                }
            }
        }
    }

    // MARK: - Custom methods
    fun isComplete(): Boolean {
        // Requires exactly 10 characters. For example, "5512345678" passes, while a 9-character
        // entry shows the telephone alert and returns false. The length test alone already
        // excludes empty input.
        if ((eTxtPhone.text?.toString()?.isNotEmpty() == true) && (eTxtPhone.text?.toString()?.length == 10)) {
            return true
        }
        showAlert(this, R.string.common_error, R.string.register_form_fb_error_telephone) {}
        return false
    }

    // MARK: - Data
    private fun setRepository() {
        this.repository = RegisterRepositoryImpl(ArreServices.instance, globals = GlobalsImpl(PreferencesHelper.getPreferences(this)))
    }

    private fun setViewModel() {
        // ViewModelProviders reuses an existing model for this activity, so the lambda runs only
        // when none exists yet.
        val factory = BaseViewModelFactory {
            RegisterFormViewModel(this.repository)
        }
        this.viewModel = ViewModelProviders.of(this, factory).get(RegisterFormViewModel::class.java)
    }

    companion object {
        /**
         * Key under which the launching intent must put the Facebook token string.
         */
        const val PARAM_FB_TOKEN = "parameterFBTOKEN"
    }
}

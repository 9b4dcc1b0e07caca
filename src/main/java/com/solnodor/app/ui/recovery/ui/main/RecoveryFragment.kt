/*
 * Shows a password-change screen that builds a login repository and RecoveryViewModel, reads a key
 * from the arguments and, on button press, checks both password fields before requesting the
 * change. Only the first failing check shows an alert. The result is observed on the view
 * lifecycle: loading is cleared, then a null result alerts and anything else shows its message
 * before moving to login.
 */
package com.solnodor.app.ui.recovery.ui.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.solnodor.app.R
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.LoginRepositoryImpl
import com.solnodor.app.domain.repositories.LoginRepository
import com.solnodor.app.extensions.showAlert
import com.solnodor.app.extensions.showLoginActivity
import com.solnodor.app.ui.viewmodels.base.BaseViewModelFactory
import kotlinx.android.synthetic.main.main_fragment.*

class RecoveryFragment : Fragment(R.layout.main_fragment) {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Built each time this runs, but the factory lambda only uses it when no RecoveryViewModel
        // exists yet for this fragment.
        val loginRepository: LoginRepository = LoginRepositoryImpl(
            ArreServices.instance,
            GlobalsImpl(PreferencesHelper.getPreferences(requireContext()))
        )

        val viewModel = ViewModelProviders.of(
            this,
            BaseViewModelFactory { RecoveryViewModel(loginRepository) }
        ).get(RecoveryViewModel::class.java)

        // Null when newInstance was given a null link or no arguments were set.
        val dynamicKey = arguments?.getString(PARAM_DYNAMIC_KEY)

        btnChange.setOnClickListener {
            // Checks run top to bottom, so an empty first field is reported even if the fields
            // also differ.
            when {
                eTxtPassword.text.toString().isEmpty() -> showAlert(
                    R.string.common_error,
                    R.string.recovery_error_message
                ) { }
                eTxtPassword2.text.toString().isEmpty() -> showAlert(
                    R.string.common_error,
                    R.string.recovery_error_message_field_2
                ) { }
                // A four-character pair such as "abcd"/"abcd" stops here, while five characters go
                // on to the match check.
                eTxtPassword.text.toString().length < 5
                        || eTxtPassword2.text.toString().length < 5 -> showAlert(
                    R.string.common_error,
                    R.string.recovery_error_password_length
                ) { }
                eTxtPassword.text.toString() != eTxtPassword2.text.toString() -> showAlert(
                    R.string.common_error,
                    R.string.recovery_error_message_no_match
                ) { }
                // Reached only for valid input; past this branch dynamicKey is smart-cast to
                // non-null.
                dynamicKey == null -> showAlert(
                    R.string.common_error,
                    R.string.recovery_error_message_no_key
                ) { }
                else -> {
                    viewModel.setLoading(true)

                    // Each tap creates a new LiveData and observer, so repeated taps start
                    // separate requests.
                    viewModel.changePassword(dynamicKey, eTxtPassword.text.toString()).observe(
                        viewLifecycleOwner,
                        Observer {
                            viewModel.setLoading(false)
                            // A null response counts as a service error and does not navigate.
                            if (it == null) {
                                showAlert(
                                    R.string.common_error,
                                    R.string.recovery_service_error
                                ) { }
                                return@Observer
                            }

                            showAlert(getString(R.string.common_success), it.message) {
                                showLoginActivity()
                            }
                        })
                }
            }
        }
    }

    companion object {
        private const val PARAM_DYNAMIC_KEY = "PARAM_DYNAMIC_KEY"
        /**
         * Stores the link under the key read back in onActivityCreated.
         */
        fun newInstance(link: String?) = RecoveryFragment().apply {
            arguments = Bundle().apply {
                putString(PARAM_DYNAMIC_KEY, link)
            }
        }
    }
}

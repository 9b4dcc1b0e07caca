/*
 * Runs when the app starts: it logs an app-open event, reads any Firebase dynamic link from the
 * launch intent and then routes the user on. A link containing "/travel" opens MainActivity
 * carrying the link, and one containing "/changeUser/" opens the recovery screen. Without a usable
 * link, an active login is checked through the view model's token call before MainActivity opens.
 * Every route ends by finishing this activity. globals must be set before the link callbacks run,
 * because continueFlow reads it.
 */
package com.solnodor.app.ui.activities

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.solnodor.app.R
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.SplashRepositoryImpl
import com.solnodor.app.domain.entities.CheckTokenDataResponse
import com.solnodor.app.domain.preferences.Globals
import com.solnodor.app.domain.repositories.SplashRepository
import com.solnodor.app.extensions.openActivity
import com.solnodor.app.extensions.showRecoveryActivity
import com.solnodor.app.ui.activities.base.BaseActivity
import com.solnodor.app.ui.viewmodels.SplashViewModel
import com.solnodor.app.ui.viewmodels.base.BaseViewModelFactory
import com.solnodor.app.utils.helpers.ArreLog
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

class SplashActivity : BaseActivity() {

    private val TAG = SplashActivity::class.java.simpleName

    private lateinit var repository: SplashRepository
    private lateinit var viewModel: SplashViewModel
    /**
     * This is a separate GlobalsImpl from the one handed to the repository, but both are built
     * over the same preferences.
     */
    private lateinit var globals: Globals

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        AppEventsLogger.newLogger(this).logEvent("open app")
        
        // The setup runs in this order because continueFlow reads globals and the view model
        // factory reads the lateinit repository.
        setGlobals()
        setRepository()
        setViewModel()
        checkDynamicLink()
    }

    private fun setGlobals() {
        globals = GlobalsImpl(PreferencesHelper.getPreferences(this))
    }

    private fun setRepository() {
        repository = SplashRepositoryImpl(ArreServices.instance, GlobalsImpl(PreferencesHelper.getPreferences(this)))
    }

    private fun setViewModel() {
        viewModel = ViewModelProviders.of(this, BaseViewModelFactory { SplashViewModel(repository) }).get(SplashViewModel::class.java)
        setViewModel(viewModel)
    }

    private fun checkDynamicLink() {
        // Both callbacks end in continueFlow: a null result or a failure proceeds as if there were
        // no link.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener {
            if (it != null) {
                val deepLink = it.link
                ArreLog.d(TAG, "Info for dynamic link")
                ArreLog.d(TAG, "link: $deepLink")
                // A link that is null here is handled by continueFlow the same as no link.
                continueFlow(deepLink?.toString())
            } else {
                continueFlow()
            }
        }
                .addOnFailureListener {
                    ArreLog.d(TAG, "Info for dynamic link")
                    continueFlow()
                }
    }

    private fun continueFlow(link: String? = null)  {
        // The showDashboard and showChangePassword branches return Unit, which is non-null, so the
        // Elvis run block is skipped for them; only a null link or the explicit else null reaches
        // it.
        link ?.let {
            // "/travel" is tested first, so a link containing both paths opens the dashboard. A link
            // with neither goes on as if there were no link.
            if(it.contains("/travel")) showDashboard(it) else if(it.contains("/changeUser/")) showChangePassword(it) else null
        } ?: run {
            // When login is not active, no network call is made and the user goes straight to
            // showLogin.
            if (globals.isLoginActive) {
                viewModel.checkToken().
                        observe(this, Observer<CheckTokenDataResponse?> { response ->
                            if (response?.data != null) {
                                showDashboard()
                            } else {
                                showLogin()
                            }
                        })

            } else {
                showLogin()
            }
        }
    }

    private fun showLogin() {
        showDashboard()
    }

    /**
     * Any link is passed under MainActivity.PARAM_DYNAMIC_LINK, and finish removes the splash from
     * the back stack.
     */
    private fun showDashboard(link: String? = null) {
        val extras = Bundle()
        link?.let {
            extras.putString(MainActivity.PARAM_DYNAMIC_LINK, it)
        }
        openActivity(MainActivity::class.java, bundle = extras)
        finish()
    }

    /**
     * The whole link string is handed to the recovery screen, so any parsing of it happens there.
     */
    private fun showChangePassword(link: String) {
        showRecoveryActivity(link)
        finish()
    }

}

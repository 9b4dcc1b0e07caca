/*
 * Hosts the app's main screen: a toolbar whose hamburger icon opens a navigation drawer, with a
 * drawer header that shows the stored username or a login prompt. onCreate builds the
 * preference-backed globals first, then the repository from the two network service singletons,
 * then the view model from that repository. Only after that does it register the push token,
 * because each step reads the lateinit field set by the step before it. Drawer items open the
 * history screen, in-app web pages, or a share chooser carrying a newly built short dynamic link.
 */
package com.solnodor.app.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.solnodor.app.R
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.network.GoogleMapsServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.MainRepositoryImpl
import com.solnodor.app.domain.preferences.Globals
import com.solnodor.app.domain.repositories.MainRepository
import com.solnodor.app.extensions.openActivity
import com.solnodor.app.extensions.showLoginActivity
import com.solnodor.app.ui.activities.base.BaseActivity
import com.solnodor.app.ui.viewmodels.MainViewModel
import com.solnodor.app.ui.viewmodels.base.BaseViewModelFactory
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Assigned by setRepository and read inside setViewModel's factory lambda, so it must be set
    // before setViewModel runs or the lateinit access throws.
    private lateinit var repository: MainRepository
    // Obtained through ViewModelProviders, so after a configuration change the same MainViewModel
    // instance is returned instead of a new one being built.
    private lateinit var viewModel: MainViewModel
    private lateinit var globals: Globals

    companion object {
        const val PARAM_DYNAMIC_LINK = "PARAM_DYNAMIC_LINK"
        val TAG: String = MainActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Must run before the header code and setRepository, because both of them read globals.
        globals = GlobalsImpl(PreferencesHelper.getPreferences(this))

        val headerView = nav_view.inflateHeaderView(R.layout.nav_header)
        val txtUsername: AppCompatTextView = headerView.findViewById(R.id.nav_header_username)
        val username = globals.username
        // When the stored username is empty, the header becomes a tappable register/login prompt.
        // Otherwise it only shows the name and gets no click listener.
        if(username  == "") {
            txtUsername.text = getString(R.string.register_login)
            txtUsername.setOnClickListener {
                showLoginActivity()
            }
        }else {
            txtUsername.text = username
        }

        setToolbar()
        setRepository()
        setViewModel()
        registerPush()
        setListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The home button carries the hamburger icon set in setToolbar, so tapping it
                // opens the drawer from the end edge instead of navigating up.
                drawerLayout.openDrawer(GravityCompat.END)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back press is ignored on the main screen
    }

    private fun setToolbar(){
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_hamburger)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setRepository(){
        repository = MainRepositoryImpl(ArreServices.instance, GoogleMapsServices.instance, globals = globals)
    }

    private fun setViewModel(){
        viewModel = ViewModelProviders.of(this, BaseViewModelFactory{ MainViewModel(repository) })
            .get(MainViewModel::class.java)
    }

    private fun registerPush(){
        // The token arrives asynchronously. The returned LiveData is observed with this activity
        // as lifecycle owner, so the logging observer is removed when the activity is destroyed.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResults ->
            viewModel.registerPush(instanceIdResults.token).observe(this, Observer { response ->
                Log.d(this.javaClass.simpleName, "response: $response")
            })
        }
    }

    private fun setListeners() {
        nav_view.setNavigationItemSelectedListener {
            Log.d(TAG, "Opcion seleccionada $it")
            when(it.itemId){
                R.id.actionHistory -> this.openActivity(HistoryActivity::class.java)
                R.id.actionTermsAndConditions -> {
                    // Each legal page opens WebViewActivity with the page address under param_url
                    // and the tapped item's title under param_title, since MenuItem.toString
                    // returns the item's title.
                    val bundle = Bundle()
                    bundle.putString("param_url", "https://company.example/terminos-condiciones-usuario/")
                    bundle.putString("param_title", it.toString())
                    this.openActivity(WebViewActivity::class.java, false, bundle)
                }
                R.id.actionPrivacyPolice -> {
                    val bundle = Bundle()
                    bundle.putString("param_url", "https://company.example/aviso-privacidad/")
                    bundle.putString("param_title", it.toString())
                    this.openActivity(WebViewActivity::class.java, false, bundle)
                }
                R.id.actionCommunityCode -> {
                    val bundle = Bundle()
                    bundle.putString("param_url", "https://company.example/codigo-comunidad/")
                    bundle.putString("param_title", it.toString())
                    this.openActivity(WebViewActivity::class.java, false, bundle)
                }
                R.id.actionShare -> {
                    // Builds the short link over the network. The share sheet appears only if this
                    // succeeds; a failure is only logged, so the user sees no feedback.
                    FirebaseDynamicLinks.getInstance()
                        .createDynamicLink()
                        .setLink(Uri.parse("https://share-link.example/compartir"))
                        .setDomainUriPrefix("https://share-link.example")
                        .buildShortDynamicLink()
                        .addOnSuccessListener { shortDynamicLink ->
                            val link = "${shortDynamicLink.shortLink}"
                            Log.d(TAG, "Deeplink created $link")

                            val intent = Intent()
                            intent.action = Intent.ACTION_SEND
                            // The short link is formatted into a localized message. createChooser
                            // with a null title lets the system show its default chooser title.
                            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_request_share_app_url, link))
                            intent.type = "text/plain"

                            val shareIntent = Intent.createChooser(intent, null)
                            startActivity(shareIntent)

                        }
                        .addOnFailureListener { exception ->
                            Log.e(TAG, "Deeplink failed $exception", exception)
                            exception.printStackTrace()
                        }
                }
                else -> Log.d(TAG, "No se selecciono opcion")
            }
            // Returning true for every item, including unrecognized ones, reports the selection as
            // handled and lets the NavigationView mark the item as selected.
            true
        }
    }
}

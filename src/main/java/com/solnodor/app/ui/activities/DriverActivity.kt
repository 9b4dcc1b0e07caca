/*
 * Shows the driver passed in through the "DRIVER" Parcelable extra, with name in the toolbar,
 * photo, star rating and license plate, and lets the user rate that driver through RatingDialog
 * and DriverViewModel. The order in onCreate is required: getExtras fills driver before setToolbar
 * and setUI read it, and setRepository initializes the lateinit repository that the view model
 * factory reads. Without the extra, driver stays null: the title is set to null, the other views
 * keep their layout contents, and the rating button does nothing.
 */
package com.solnodor.app.ui.activities

import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

import com.solnodor.app.R
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.DriverRepositoryImpl
import com.solnodor.app.domain.entities.events.DriverData
import com.solnodor.app.domain.repositories.DriverRepository
import com.solnodor.app.ui.activities.base.BaseActivity
import com.solnodor.app.ui.viewmodels.DriverViewModel
import com.solnodor.app.ui.viewmodels.base.BaseViewModelFactory
import com.solnodor.app.ui.dialogs.RatingDialog
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

class DriverActivity : BaseActivity() {

    private lateinit var repository: DriverRepository
    private lateinit var viewModel: DriverViewModel
    private var driver: DriverData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver)
        getExtras()
        setToolbar()
        setRepository()
        setViewModel()
        setUI()
        setListeners()
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            findViewById<AppCompatTextView>(R.id.txtTitle).text = driver?.name
        }
    }

    private fun getExtras() {
        intent.extras?.let {
            driver = it.getParcelable("DRIVER")
        }
    }

    private fun setRepository() {
        val remoteDataSource = ArreServices.instance
        val localDataSource = GlobalsImpl(PreferencesHelper.getPreferences(this))
        repository = DriverRepositoryImpl(remoteDataSource, localDataSource)
    }

    private fun setViewModel() {
        val modelFactory = BaseViewModelFactory { DriverViewModel(repository) }
        // The provider keeps the view model across configuration changes, so on recreation the
        // existing one is reused and the factory lambda does not run again.
        viewModel = ViewModelProviders.of(this, modelFactory).get(DriverViewModel::class.java)
        setViewModel(viewModel)
    }

    private fun setUI() {
        driver?.let {
            Glide.with(this).load(it.photoUrl).into(findViewById<CircleImageView>(R.id.imgDriver))
            findViewById<AppCompatTextView>(R.id.txtStars).text = it.stars.toString()
            findViewById<AppCompatTextView>(R.id.txtLicensePlate).text = it.plaque
        }
    }

    private fun setListeners() {
        findViewById<AppCompatButton>(R.id.btnRating).setOnClickListener {
            driver?.let {
                val fragment = RatingDialog.newInstance(it.name)
                // Inside this listener, it is the value the dialog reports, not the driver it
                // shadows; that value goes straight to rateDriver.
                fragment.setDialogListener {
                    viewModel.rateDriver(it)
                }
                fragment.show(supportFragmentManager, RatingDialog.TAG)
            }
        }
    }
}

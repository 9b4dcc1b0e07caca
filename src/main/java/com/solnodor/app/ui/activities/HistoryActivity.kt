package com.solnodor.app.ui.activities

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.solnodor.app.R
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.HistoryRepositoryImpl
import com.solnodor.app.domain.repositories.HistoryRepository
import com.solnodor.app.ui.activities.base.BaseActivity
import com.solnodor.app.ui.viewmodels.HistoryViewModel
import com.solnodor.app.ui.viewmodels.base.BaseViewModelFactory

/**
 * History screen; the repository combines the remote service with locally stored preferences.
 */
class HistoryActivity : BaseActivity() {

    private lateinit var repository: HistoryRepository
    private lateinit var viewModel: HistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        // Must run before setViewModel, because the factory lambda reads the lateinit repository.
        setRepository()
        setViewModel()
    }

    private fun setRepository() {
        val remoteDataSource = ArreServices.instance
        val localDataSource = GlobalsImpl(PreferencesHelper.getPreferences(this))
        repository = HistoryRepositoryImpl(remoteDataSource, localDataSource)
    }

    private fun setViewModel() {
        val modelFactory = BaseViewModelFactory { HistoryViewModel(repository) }
        // After a configuration change the retained ViewModel is returned and the factory is not
        // called again.
        val vModel: HistoryViewModel? = ViewModelProviders.of(this, modelFactory).get(HistoryViewModel::class.java)
        viewModel = vModel ?: ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        setViewModel(viewModel)
    }

}

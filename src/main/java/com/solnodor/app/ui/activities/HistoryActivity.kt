/*
 * Lists the user's past trips in a RecyclerView, fed by HistoryViewModel over
 * HistoryRepositoryImpl, which is built on the shared network service and the preferences wrapper.
 * The adapter exists from construction, so setRecyclerView can attach it at once, and setObservers
 * must run after setViewModel because it reads the lateinit viewModel. Each response replaces the
 * adapter's whole list rather than appending to it.
 */
package com.solnodor.app.ui.activities

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solnodor.app.R
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.HistoryRepositoryImpl
import com.solnodor.app.domain.entities.TravelHistory
import com.solnodor.app.domain.repositories.HistoryRepository
import com.solnodor.app.ui.activities.base.BaseActivity
import com.solnodor.app.ui.adapters.HistoryAdapter
import com.solnodor.app.ui.viewmodels.HistoryViewModel
import com.solnodor.app.ui.viewmodels.base.BaseViewModelFactory

class HistoryActivity : BaseActivity() {

    private lateinit var repository: HistoryRepository
    private lateinit var viewModel: HistoryViewModel
    // There is no trip detail screen, so a tapped row does nothing.
    private val historyAdapter = HistoryAdapter { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        setRepository()
        setViewModel()
        setRecyclerView()
        setObservers()
    }

    private fun setRepository() {
        val remoteDataSource = ArreServices.instance
        val localDataSource = GlobalsImpl(PreferencesHelper.getPreferences(this))
        repository = HistoryRepositoryImpl(remoteDataSource, localDataSource)
    }

    private fun setViewModel() {
        val modelFactory = BaseViewModelFactory { HistoryViewModel(repository) }
        // The factory lambda reads repository only when the model is first created, so
        // setRepository must run before this.
        viewModel = ViewModelProviders.of(this, modelFactory).get(HistoryViewModel::class.java)
        setViewModel(viewModel)
    }

    private fun setRecyclerView() {
        findViewById<RecyclerView>(R.id.historyRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@HistoryActivity)
            adapter = historyAdapter
        }
    }

    private fun setObservers() {
        // A failed call (null) leaves the list empty. HistoryData has no driver name, and each
        // "yyyy-MM-dd HH:mm" start time (possibly "") is split into date and time.
        viewModel.getHistory().observe(this, Observer { response ->
            historyAdapter.travels = response?.travels.orEmpty().map {
                // For example, "day time" becomes date "day" and time "time"; a value with no
                // space gives the whole string as date and "" as time, and "" gives "" for both.
                TravelHistory("", it.originAddress, it.destinationAddress,
                    it.startTime.substringBefore(" "), it.startTime.substringAfter(" ", ""))
            }
        })
    }

}

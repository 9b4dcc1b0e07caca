/*
 * Ties a view model's loading flag to an app-wide progress dialog and provides inline progress-bar
 * helpers that also block touches on the window. Calling setViewModel stores the model and starts
 * observing it. The fragment extensions do the same as the activity helpers, but act on the host
 * activity's window.
 */
package com.solnodor.app.ui.activities.base

import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.solnodor.app.application.App
import com.solnodor.app.ui.viewmodels.base.BaseViewModel

open class BaseActivity: AppCompatActivity() {

    /**
     * Set only through setViewModel. A subclass that keeps its own view model field does not
     * change this one.
     */
    private lateinit var viewModel: BaseViewModel

    fun setViewModel(viewModel: BaseViewModel) {
        this.viewModel = viewModel
        this.setObservers()
    }

    private fun setObservers() {
        if (this::viewModel.isInitialized) {
            // A null emission is ignored. True shows the shared dialog through this activity's
            // fragment manager, and false hides it.
            this.viewModel.loading.observe(this, Observer {
                it?.let {
                    if (it) {
                        App.showProgressDialog(supportFragmentManager)
                    }  else {
                        App.hideProgressDialog()
                    }

                }
            })
        }
    }

    fun showProgress(indeterminateBar: ProgressBar) {
        indeterminateBar.visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE stops the whole window from receiving touches while the bar is
        // visible, so hideProgress is needed to restore input.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    fun hideProgress(indeterminateBar: ProgressBar) {
        indeterminateBar.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

}

/**
 * Returns without touching the bar when the fragment has no activity, so nothing changes while it
 * is detached.
 */
fun Fragment.showProgress(indeterminateBar: ProgressBar) {
    val activity = this.activity ?: return
    indeterminateBar.visibility = View.VISIBLE
    activity.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

fun Fragment.hideProgress(indeterminateBar: ProgressBar) {
    val activity = this.activity ?: return
    indeterminateBar.visibility = View.GONE
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

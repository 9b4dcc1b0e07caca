/*
 * Holds one cached reference per progress dialog type and shows or dismisses it through a
 * FragmentManager. Each show method first takes over a dialog the manager already holds under its
 * tag, returns if the cached one is showing, and otherwise creates, caches and shows a new
 * instance. The hide methods dismiss the cached instance with state loss allowed, but only while
 * it is still attached to a fragment manager.
 */
package com.solnodor.app.application

import android.util.Log
import androidx.fragment.app.FragmentManager
import com.solnodor.app.ui.dialogs.ProgressDialog
import com.solnodor.app.ui.dialogs.ProgressTravelDialog

object App {
    private var progressTravelDialog: ProgressTravelDialog? = null
    private var progressDialog: ProgressDialog? = null

    fun showProgressTravelDialog(
        fragmentManager: FragmentManager,
        message: String = ""
    ) {
        // Looking the dialog up by its tag reuses an instance the manager still holds, so a
        // showing dialog is not stacked with a second copy.
        val dialog = fragmentManager.findFragmentByTag("ProgressTravelDialog")
        if (dialog is ProgressTravelDialog)
            progressTravelDialog = dialog

        progressTravelDialog?.let {
            if (it.isShowing())
                return
        }

        // A blank message, including the default empty string, uses the no-argument factory.
        progressTravelDialog = if (message.isBlank())
            ProgressTravelDialog.newInstance()
        else
            ProgressTravelDialog.newInstance(message)

        // show throws IllegalStateException when the transaction is not allowed, for example after
        // state was saved; it is logged, and the field keeps the instance that was never shown.
        try {
            progressTravelDialog?.show(fragmentManager,"ProgressTravelDialog")
        } catch (e: IllegalStateException) {
            Log.e("ProgressTravelDialog", e.message)
        }
    }

    fun hideProgressTravelDialog() {
        val dialogProgress = progressTravelDialog ?: return
        // A null fragmentManager means the dialog is not attached, so there is nothing to dismiss.
        if (dialogProgress.fragmentManager != null) {
            try {
                progressTravelDialog?.dismissAllowingStateLoss()
            } catch (e: NullPointerException) {
                Log.e("ProgressTravelDialog", e.message)
            }
        }
    }

    fun showProgressDialog(fragmentManager: FragmentManager) {
        val dialog = fragmentManager.findFragmentByTag("ProgressDialog")
        if (dialog is ProgressDialog)
            progressDialog = dialog

        progressDialog?.let {
            if (it.isShowing)
                return
        }

        progressDialog = ProgressDialog.newInstance()

        try {
            progressDialog?.show(fragmentManager,"ProgressDialog")
        } catch (e: IllegalStateException) {
            Log.e("ProgressTravelDialog", e.message)
        }
    }

    fun hideProgressDialog() {
        val dialogProgress = progressDialog ?: return
        if (dialogProgress.fragmentManager != null) {
            try {
                progressDialog?.dismissAllowingStateLoss()
            } catch (e: NullPointerException) {
                Log.e("ProgressTravelDialog", e.message)
            }
        }
    }
}

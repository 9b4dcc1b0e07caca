@file:JvmName("BaseActivityKt")

package com.solnodor.app.ui.activities.base

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.fragment.app.Fragment

fun Fragment.showProgress(indeterminateBar: ProgressBar) {
    // A detached fragment has no activity, so neither the bar nor the touch flag changes.
    val activity = this.activity as? Activity ?: return
    indeterminateBar.visibility = View.VISIBLE
    activity.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

fun Fragment.hideProgress(indeterminateBar: ProgressBar) {
    val activity = this.activity as? Activity ?: return
    indeterminateBar.visibility = View.GONE
    // Clears the flag set by showProgress so the window takes touches again.
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

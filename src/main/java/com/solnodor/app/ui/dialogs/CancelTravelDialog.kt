/*
 * Dialog fragment that builds a Material alert with a positive and a negative button. The positive
 * button calls the callback stored by setDialogListener, and the negative button uses the no-op
 * listener, so it only closes the alert.
 */
package com.solnodor.app.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.solnodor.app.R
import com.solnodor.app.ui.fragments.NoOpDialogClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Asks to confirm the cancellation of the current travel; onPositive runs on confirmation.
 */
class CancelTravelDialog : DialogFragment() {

    /**
     * Null until setDialogListener is called; it is read only when the positive button is pressed,
     * so with none set confirming just closes the dialog.
     */
    private var onPositive: (() -> Unit)? = null

    fun setDialogListener(onPositive: (() -> Unit)? = null) {
        this.onPositive = onPositive
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.cancel_travel_title)
            .setMessage(R.string.cancel_travel_message)
            .setPositiveButton(R.string.cancel_travel_positive) { _, _ -> onPositive?.invoke() }
            .setNegativeButton(R.string.cancel_travel_negative, NoOpDialogClickListener)
            .create()
}

/*
 * Dialog fragment with one OK button wired to the no-op listener, so pressing it only closes the
 * alert. newInstance takes no arguments, so every instance shows the same fixed title and message.
 */
package com.solnodor.app.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.solnodor.app.R
import com.solnodor.app.ui.fragments.NoOpDialogClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Tells the user that the travel has ended.
 */
class EndTravelDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.end_travel_title)
            .setMessage(R.string.end_travel_message)
            .setPositiveButton(R.string.common_ok, NoOpDialogClickListener)
            .create()

    companion object {
        fun newInstance() = EndTravelDialog()
    }
}

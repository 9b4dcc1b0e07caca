/*
 * Shows a frameless progress dialog that the user cannot cancel, with an optional text.
 * newInstance stores the text in the fragment arguments, and onCreate copies it into message.
 * onViewCreated writes message into the layout only when it is not blank, so otherwise the
 * layout's own text stays.
 */
package com.solnodor.app.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.solnodor.app.R

class ProgressTravelDialog : DialogFragment() {

    private var message: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_FRAME,
            R.style.ProgressDialogTheme
        )
        // Back presses and outside taps do not close it, so only a dismiss call from the code can.
        isCancelable = false

        arguments?.let {
            message = it.getString(MESSAGE, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_progress_travel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (message.isNotBlank()) {
            requireView().findViewById<AppCompatTextView>(R.id.txtMessage).text = message
        }
    }


    /**
     * Returns false before the dialog exists, because requireDialog throws when dialog is null.
     */
    fun isShowing(): Boolean {
        if(dialog != null){
            return requireDialog().isShowing
        }

        return false
    }

    companion object {

        const val TAG = "ProgressTravelDialog"
        private const val MESSAGE = "message"

        fun newInstance(message: String = "") = ProgressTravelDialog().apply {
            arguments = bundleOf(MESSAGE to message)
        }
    }
}

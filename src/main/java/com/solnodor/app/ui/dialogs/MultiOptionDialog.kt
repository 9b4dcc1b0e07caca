/*
 * Dialog fragment driven by its arguments bundle: newInstance stores the title, the button text
 * and the type, and onViewCreated reads them back to fill the layout. Any type other than 0 shows
 * the driver options. The listener lives only in a field set through setDialogListener.
 */
package com.solnodor.app.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.solnodor.app.R
import com.solnodor.app.domain.entities.CancelOption
import com.solnodor.app.domain.entities.DriverOption
import com.solnodor.app.domain.entities.base.BaseOption
import com.solnodor.app.ui.widgets.MultiOptionView

/**
 * Lists the cancel reasons (type 0) or the driver options (type 1) in a MultiOptionView; the
 * action button hands the selected option to the listener and closes the dialog.
 */
class MultiOptionDialog : DialogFragment() {

    private var listener: ((BaseOption?) -> Unit)? = null

    fun setDialogListener(listener: (BaseOption?) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_multi_option, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws IllegalStateException when the dialog was built without
        // arguments, for example without going through newInstance.
        val arguments = requireArguments()
        val multiOptionView = view.findViewById<MultiOptionView>(R.id.multiOptionView)
        view.findViewById<AppCompatTextView>(R.id.txtTitle).text = arguments.getString(TITLE)
        multiOptionView.setOptions(
            if (arguments.getInt(TYPE) == 0) CancelOption.values() else DriverOption.values()
        )
        view.findViewById<AppCompatButton>(R.id.btnAction).apply {
            text = arguments.getString(ACTION)
            setOnClickListener {
                // The listener runs before dismiss, with whatever MultiOptionView reports as
                // selected, possibly null; without a listener the button only closes the dialog.
                listener?.invoke(multiOptionView.optionSelected)
                dismiss()
            }
        }
    }

    companion object {
        /**
         * Bundle keys shared by newInstance and onViewCreated; both sides must use the same keys.
         */
        private const val TITLE = "title"
        private const val ACTION = "action"
        private const val TYPE = "type"

        fun newInstance(title: String, action: String, type: Int) = MultiOptionDialog().apply {
            arguments = bundleOf(TITLE to title, ACTION to action, TYPE to type)
        }
    }
}

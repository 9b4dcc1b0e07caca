/*
 * Asks the user to rate a named driver in a frameless dialog that the user cannot cancel.
 * newInstance stores the driver in the arguments, onCreate reads it back, and setUI formats it
 * into the title. The Skip and Rating buttons call ratingListener. setDialogListener builds that
 * listener from two lambdas, so each button runs its callback and then dismisses the dialog.
 */
package com.solnodor.app.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.solnodor.app.R

class RatingDialog : DialogFragment() {

    private var driver: String = ""
    /**
     * While it is null, both buttons do nothing. It is not saved in the arguments, so a fragment
     * that the system recreates starts with it null.
     */
    var ratingListener: RatingListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_FRAME,
            R.style.ProgressDialogTheme
        )
        isCancelable = false

        arguments?.let {
            driver = it.getString(DRIVER, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_rating, container, false)
    }

    override fun onStart() {
        super.onStart()
        // For example, a screen 1080 pixels wide gives a dialog 972 pixels wide. This runs in
        // onStart, when the dialog window exists.
        val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUI()

        requireView().findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
            ratingListener?.onSkip()
        }
        requireView().findViewById<AppCompatButton>(R.id.btnRating).setOnClickListener {
            // The star value is read when the button is tapped, not when the bar changes.
            ratingListener?.onRating(requireView().findViewById<RatingBar>(R.id.ratingBar).rating)
        }
    }

    private fun setUI() {
        requireView().findViewById<AppCompatTextView>(R.id.txtTitle).text =
            getString(R.string.rating_dialog_title, driver)
    }

    /**
     * Replaces any listener set earlier. A null lambda only skips its callback, and dismiss still
     * runs.
     */
    fun setDialogListener(onSkip: (() -> Unit)? = null, onRating: ((score: Float) -> Unit)? = null) {
        this.ratingListener = object : RatingListener{
            override fun onSkip() {
                onSkip?.invoke()
                dismiss()
            }

            override fun onRating(score: Float) {
                onRating?.invoke(score)
                dismiss()
            }
        }
    }

    companion object {

        const val TAG = "RatingDialog"
        const val DRIVER = "DRIVER"

        fun newInstance(driver: String) = RatingDialog().apply {
            arguments = bundleOf(DRIVER to driver)
        }
    }
}

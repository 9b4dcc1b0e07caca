/*
 * Frameless dialog fragment on ProgressDialogTheme that the user cannot cancel by back press or
 * outside touch, so it has to be closed in code. isShowing reads false until the underlying dialog
 * exists, and while it is hidden.
 */
package com.solnodor.app.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.solnodor.app.R

/**
 * A blocking spinner shown while a request runs.
 */
class ProgressDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.ProgressDialogTheme)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_progress, container, false)
    }

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    companion object {
        fun newInstance() = ProgressDialog()
    }
}

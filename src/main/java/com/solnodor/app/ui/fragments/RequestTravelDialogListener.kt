package com.solnodor.app.ui.fragments

import android.content.DialogInterface

/**
 * [DialogInterface.OnClickListener] that does nothing when clicked.
 */
object RequestTravelDialogListener : DialogInterface.OnClickListener {

  /**
   * Ignores both the dialog and the button index passed in.
   */
  override fun onClick(dialog: DialogInterface?, which: Int) {
    // No-op
  }

}

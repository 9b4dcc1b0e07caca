/*
 * Dialog button listener that ignores both the dialog and the button index.
 */
package com.solnodor.app.ui.fragments

import android.content.DialogInterface

object NoOpDialogClickListener : DialogInterface.OnClickListener {

  override fun onClick(dialog: DialogInterface?, which: Int) {
    // No-op
  }

}

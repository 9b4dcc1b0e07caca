/*
 * Handles a pick from the multi-option cancel dialog: a non-null option is logged, sent with the
 * stored uuid to the view model's cancelReason, and the result is observed by CancelReasonObserver
 * for the dialog's view lifetime.
 */
package com.solnodor.app.ui.fragments

import com.solnodor.app.domain.entities.base.BaseOption
import com.solnodor.app.ui.dialogs.MultiOptionDialog
import com.solnodor.app.utils.helpers.ArreLog

class CancelOptionSelectedHandler(
  private val dialog: MultiOptionDialog,
  private val fragment: MainFragment,
  private val uuid: String
) : (BaseOption?) -> Unit {

  override fun invoke(option: BaseOption?) {
    // A null option means nothing was picked, so no request is made.
    if (option != null) {
      ArreLog.d(MainFragment.TAG, "Opcion seleccionada $option")
      fragment.viewModel.cancelReason(uuid, option).observe(
        dialog.viewLifecycleOwner,
        CancelReasonObserver
      )
    }
  }

}

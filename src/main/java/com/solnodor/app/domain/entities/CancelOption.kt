package com.solnodor.app.domain.entities

import com.solnodor.app.R
import com.solnodor.app.domain.entities.base.BaseOption

/**
 * The reasons offered when the user cancels a travel; id is the reason id sent to the server.
 */
enum class CancelOption(override var title: Int, override var id: Int) : BaseOption {
    DRIVER_LATE(R.string.cancel_reason_driver_late, 1),
    CHANGED_MIND(R.string.cancel_reason_changed_mind, 2),
    WRONG_ADDRESS(R.string.cancel_reason_wrong_address, 3),
    OTHER(R.string.cancel_reason_other, 4)
}

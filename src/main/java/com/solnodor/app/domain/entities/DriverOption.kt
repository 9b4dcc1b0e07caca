package com.solnodor.app.domain.entities

import com.solnodor.app.R
import com.solnodor.app.domain.entities.base.BaseOption

/**
 * The options offered about the driver of the current travel.
 */
enum class DriverOption(override var title: Int, override var id: Int) : BaseOption {
    REPORT(R.string.driver_option_report, 1),
    LOST_ITEM(R.string.driver_option_lost_item, 2)
}

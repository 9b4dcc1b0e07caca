package com.solnodor.app.ui.fragments

import com.solnodor.app.domain.entities.base.BaseOption

/**
 * Stateless singleton, so every caller passing a driver option shares this one instance.
 */
object DriverOptionHandler : (BaseOption) -> Unit {

    // Selecting a driver option has no effect.
    override fun invoke(option: BaseOption) {
    }
}

/*
 * Builds each requested view model by calling the supplied creator lambda, then casting its result
 * to the asked type unchecked.
 */
package com.solnodor.app.ui.viewmodels.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BaseViewModelFactory<out T : Any>(
    val creator: () -> T
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = creator() as T
}

/*
 * Base view model with a shared loading flag, set through postValue so any thread may update it.
 */
package com.solnodor.app.ui.viewmodels.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {

    val loading: MutableLiveData<Boolean> = MutableLiveData()

    fun setLoading(show: Boolean) {
        loading.postValue(show)
    }
}

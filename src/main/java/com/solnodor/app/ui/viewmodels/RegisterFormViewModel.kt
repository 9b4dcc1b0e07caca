/*
 * Turns the registration form's submit actions into one-shot LiveData results from
 * RegisterRepository. It extends ViewModel directly, not BaseViewModel like the other view models.
 */
package com.solnodor.app.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.solnodor.app.domain.entities.LoginResponse
import com.solnodor.app.domain.entities.RegisterResponse
import com.solnodor.app.domain.repositories.RegisterRepository

class RegisterFormViewModel(private val registerRepository: RegisterRepository) : ViewModel() {

    /**
     * The four form fields go to the repository in this order, and one RegisterResponse, possibly
     * null, is emitted.
     */
    fun register(name: String, telephone: String, email: String, password: String): LiveData<RegisterResponse?> = liveData {
        emit(registerRepository.register(name, telephone, email, password))
    }

    /**
     * Sends the telephone with the fb token and gets back a LoginResponse rather than a
     * RegisterResponse.
     */
    fun fb(telephone: String, fbToken: String): LiveData<LoginResponse?> = liveData {
        emit(registerRepository.fb(telephone, fbToken))
    }
}

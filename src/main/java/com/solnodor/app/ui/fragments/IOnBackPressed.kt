/*
 * Lets an implementer handle a back press and report a Boolean result to the caller.
 */
package com.solnodor.app.ui.fragments

interface IOnBackPressed {
    fun onBackPressed(): Boolean
}

/*
 * Wraps Dexter permission checks for one activity, turning its callbacks into plain onGranted and
 * onDenied lambdas. Each request method builds a Dexter request, attaches one of two private
 * listener classes and calls check, so results arrive later through the listener rather than as a
 * return value. Both listeners continue the request whenever Dexter asks for a rationale, so this
 * helper never shows an explanation before the system prompt.
 */
package com.solnodor.app.permissions

import android.Manifest
import android.app.Activity
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.karumi.dexter.listener.single.PermissionListener

class PermissionsHelper(private val activity: Activity) {

    companion object {
        const val ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        const val ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION

        @JvmStatic
        fun newInstance(activity: Activity) = PermissionsHelper(activity)

        /**
         * SOURCE retention keeps this marker out of compiled code, so it has no runtime effect.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class Permission
    }

    private inner class InnerPermissionListener(private val onGranted: () -> Unit,
                                                private val onDenied: () -> Unit): PermissionListener {
        override fun onPermissionGranted(response: PermissionGrantedResponse?) = onGranted()
        override fun onPermissionDenied(response: PermissionDeniedResponse?) = onDenied()
        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
            token?.continuePermissionRequest()
        }
    }

    private inner class InnerPermissionsListener(private val onGranted: () -> Unit,
                                                 private val onDenied: () -> Unit): MultiplePermissionsListener {
        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
            report?.let {
                // One denied permission among several is enough to call onDenied; a null report
                // calls neither callback.
                if (it.areAllPermissionsGranted()) onGranted() else onDenied()
            }
        }

        override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken?) {
            token?.continuePermissionRequest()
        }
    }

    fun requestPermission(@Permission permission: String, onGranted: () -> Unit, onDenied: () -> Unit) {
        Dexter.withActivity(activity)
            .withPermission(permission).withListener(InnerPermissionListener(onGranted, onDenied))
            .check()
    }

    /**
     * With the vararg first, onGranted must be passed by name, while onDenied may be named or
     * given as a trailing lambda.
     */
    fun requestPermissions(@Permission vararg permissions: String, onGranted: () -> Unit, onDenied: () -> Unit) {
        Dexter.withActivity(activity)
                .withPermissions(*permissions).withListener(InnerPermissionsListener(onGranted, onDenied))
                .check()
    }
}

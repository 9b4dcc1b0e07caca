/*
 * Hosts the recovery screen. It sets the title and places a RecoveryFragment in the container,
 * passing on the PARAM_DYNAMIC_KEY string extra, which may be null.
 */
package com.solnodor.app.ui.recovery

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.solnodor.app.R
import com.solnodor.app.ui.recovery.ui.main.RecoveryFragment

class RecoveryActivity:AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recovery_activity2)
        findViewById<AppCompatTextView>(R.id.txtTitle).text = getString(R.string.common_recovery)
        // This runs only on first creation. After recreation, the fragment manager restores the
        // existing fragment, so no new one replaces it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, RecoveryFragment.newInstance(intent?.extras?.getString(
                    PARAM_DYNAMIC_KEY)))
                .commitNow()
        }
    }

    companion object{
        const val PARAM_DYNAMIC_KEY = "PARAM_DYNAMIC_KEY"
    }
}

package com.solnodor.app

import android.os.Looper
import com.solnodor.app.ui.activities.MainActivity
import com.solnodor.app.ui.activities.SplashActivity
import com.solnodor.app.ui.fragments.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launchWithoutLoginOpensMainWithItsMap() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.mainFragment) as MainFragment
        assertTrue(fragment.isVisible)
        assertNotNull(fragment.googleMapX?.googleMap)
    }
}

/*
 * Robolectric tests of what the splash screen opens. With nobody logged in it opens the main
 * screen with a ready map. With a stored login it refreshes the user's telephone and name first,
 * and with a refused token it opens the main screen without a user. For view links it opens the
 * recovery screen with the key, or the main screen with the travel link. idleUntilStarted gives
 * back the intent the splash started.
 */
package com.solnodor.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.solnodor.app.ui.activities.MainActivity
import com.solnodor.app.ui.activities.SplashActivity
import com.solnodor.app.ui.fragments.MainFragment
import com.solnodor.app.ui.recovery.RecoveryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(ServerTestRunner::class)
class LaunchTest {

    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

    @Test
    fun launchWithoutLoginOpensMainWithItsMap() {
        val splash = launch()
        val next = idleUntilStarted(splash, MainActivity::class.java)
        assertTrue(splash.isFinishing)

        // The started intent is replayed on a real MainActivity, and the looper is idled, to check
        // that the map fragment is visible and its map exists.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.mainFragment) as MainFragment
        assertTrue(fragment.isVisible)
        assertNotNull(fragment.googleMapX?.googleMap)
    }

    @Test
    fun storedLoginIsCheckedAndRefreshedBeforeMain() {
        val telephone = Server.newUser()
        globals().token = Server.login(telephone)
        globals().setLogin(true)

        idleUntilStarted(launch(), MainActivity::class.java)
        assertEquals(telephone, globals().telephone)
        assertEquals("User $telephone", globals().username)
    }

    @Test
    fun refusedTokenStillOpensMainWithoutAUser() {
        globals().token = "unknown-token"
        globals().setLogin(true)

        idleUntilStarted(launch(), MainActivity::class.java)
        assertEquals("", globals().username)
        assertFalse(globals().isLoginActive)
    }

    @Test
    fun linksOpenTheRecoveryScreenOrTheSharedTravel() {
        val recovery = Intent(Intent.ACTION_VIEW, Uri.parse("https://recovery.example/changeUser/KEY123"))
        val toRecovery = idleUntilStarted(launch(recovery), RecoveryActivity::class.java)
        // The last path segment of the recovery link, KEY123, must arrive as the dynamic key
        // extra.
        assertEquals("KEY123", toRecovery.getStringExtra(RecoveryActivity.PARAM_DYNAMIC_KEY))

        val travel = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/travelAB12"))
        val toMain = idleUntilStarted(launch(travel), MainActivity::class.java)
        // A link whose path starts with travel is passed whole to the main screen, while another
        // path opens it with no link extra.
        assertEquals("https://links.example/travelAB12", toMain.getStringExtra(MainActivity.PARAM_DYNAMIC_LINK))

        val other = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/promo"))
        assertNull(idleUntilStarted(launch(other), MainActivity::class.java).getStringExtra(MainActivity.PARAM_DYNAMIC_LINK))
    }
}

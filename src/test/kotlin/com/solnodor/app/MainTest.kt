/*
 * Robolectric tests of the main screen against the test server and its driver stubs. They cover
 * the drawer and its pages, the origin from a known location or the first fix, place search and
 * recent destinations with the drawn route, ride requests with and without drivers, following a
 * ride from acceptance to its end or cancellation, watching a shared ride from its link, the
 * distance text and coupon checks. mainScreen builds each screen with location permissions granted
 * and records its controller, which pauseScreens pauses after each test. Server state moves
 * through requestTravel and driverMoves, and deliver hands push messages straight to the messaging
 * service.
 */
package com.solnodor.app

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v4.os.ResultReceiver
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.solnodor.app.domain.entities.events.DriverData
import com.solnodor.app.services.FetchAddressIntentService
import com.solnodor.app.services.MyFirebaseMessagingService
import com.solnodor.app.ui.activities.DriverActivity
import com.solnodor.app.ui.activities.HistoryActivity
import com.solnodor.app.ui.activities.LoginActivity
import com.solnodor.app.ui.activities.MainActivity
import com.solnodor.app.ui.activities.WebViewActivity
import com.solnodor.app.ui.dialogs.MultiOptionDialog
import com.solnodor.app.ui.fragments.MainFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration
import java.util.Locale

@RunWith(ServerTestRunner::class)
class MainTest {

    /**
     * Read on each use, so it is always the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    @After
    fun pauseScreens() = controllers.forEach { it.pause() }

    private fun mainScreen(intent: Intent? = null): MainActivity {
        // Both permissions are granted before setup, so they already hold when the screen's
        // lifecycle runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        controllers += controller
        // Waits for googleMapX, so map and the other helpers, which assert it non-null, can be
        // used right away.
        idleUntil { controller.get().fragment.googleMapX != null }
        return controller.get()
    }

    private val MainActivity.fragment get() = supportFragmentManager.findFragmentById(R.id.mainFragment) as MainFragment
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private val MainActivity.map get() = fragment.googleMapX!!.googleMap!!

    /**
     * Creates and logs in a server user, stores its token, username and login flag in the globals,
     * and returns the token.
     */
    private fun loggedIn(): String {
        val telephone = Server.newUser()
        globals().token = Server.login(telephone)
        globals().username = "User $telephone"
        globals().setLogin(true)
        return globals().token
    }

    /**
     * Creates a travel request for the token from the given origin to a fixed destination, then
     * reads the uuid of that user's current travel from the server.
     */
    private fun requestTravel(token: String, latitude: Double = 19.4326, longitude: Double = -99.1332): String {
        Server.call("POST", "api/v1/client/travel/request", JSONObject().put("travel_request", JSONObject()
            .put("origin_latitude", latitude).put("origin_longitude", longitude).put("origin_adress", "Plaza Central")
            .put("destination_latitude", 19.4412).put("destination_longitude", -99.1361)
            .put("destination_adress", "Mercado del Norte").put("type_of_vehicule", 1).put("min_distance", 0)
            .put("max_distance", 3).put("status", 1).put("coupon", "")), token)
        return Server.call("GET", "api/v1/client/travel/current_travel", token = token).getJSONObject("data").getString("uuid")
    }

    /**
     * Sets the travel's status on the server's driver stub, with a driver id when one is given,
     * and returns the stub's JSON answer; tests read the push message and the travel from it.
     */
    private fun driverMoves(uuid: String, status: Int, driverId: Int = 0) =
        Server.call("POST", "stub/driver/travel/$uuid/status", JSONObject().put("status", status).put("driver_id", driverId))

    /** Hands the server's push message to the app's messaging service, as FCM would. */
    private fun deliver(push: JSONObject) {
        // Every value is read with getString, turning the push object into the string map given to
        // RemoteMessage.
        val data = push.keys().asSequence().associateWith { push.getString(it) }
        // A new service is built and created for each message, and onMessageReceived is called on
        // it directly.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))
    }

    /** Binds the list's first row as the RecyclerView would and taps it. */
    private fun clickFirst(recyclerView: RecyclerView) {
        @Suppress("UNCHECKED_CAST")
        val adapter = recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The view type is always 0 and the holder is never added to the list, so only the row's
        // own click listener is exercised.
        val holder = adapter.onCreateViewHolder(recyclerView, 0)
        adapter.onBindViewHolder(holder, 0)
        holder.itemView.performClick()
    }

    /** From a set origin, opens the top form, types the query in the field and picks the first place found. */
    private fun searchAndPickFirst(main: MainActivity, field: Int, query: String) {
        main.fragment.googleMapX!!.addOriginMarker(19.4326, -99.1332, true)
        main.findViewById<View>(R.id.txtOrigin).performClick()
        main.findViewById<EditText>(field).setText(query)
        // Four seconds on the main looper's clock let work posted with a delay of up to that long
        // run before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val places = main.findViewById<RecyclerView>(R.id.placesRecyclerView)
        idleUntil { places.visibility == View.VISIBLE }
        clickFirst(places)
    }

    @Test
    fun drawerShowsTheUserOpensItsPagesSharesTheAppAndThePushTokenIsRegistered() {
        val guest = mainScreen()
        val guestHeader = guest.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
            .findViewById<TextView>(R.id.nav_header_username)
        // A guest sees the register-or-login text in the header, and tapping it opens the login
        // screen.
        assertEquals(guest.getString(R.string.register_login), guestHeader.text.toString())
        guestHeader.performClick()
        idleUntilStarted(guest, LoginActivity::class.java)

        val token = loggedIn()
        val main = mainScreen()
        val drawer = main.findViewById<NavigationView>(R.id.nav_view)
        assertEquals(globals().username, drawer.getHeaderView(0).findViewById<TextView>(R.id.nav_header_username).text.toString())
        // Each legal item must open the web page screen with that item's url and its menu title as
        // extras.
        mapOf(
            R.id.actionTermsAndConditions to "https://company.example/terminos-condiciones-usuario/",
            R.id.actionPrivacyPolice to "https://company.example/aviso-privacidad/",
            R.id.actionCommunityCode to "https://company.example/codigo-comunidad/"
        ).forEach { (item, url) ->
            drawer.menu.performIdentifierAction(item, 0)
            val page = idleUntilStarted(main, WebViewActivity::class.java)
            assertEquals(url, page.getStringExtra("param_url"))
            assertEquals(drawer.menu.findItem(item).title.toString(), page.getStringExtra("param_title"))
        }

        drawer.menu.performIdentifierAction(R.id.actionHistory, 0)
        idleUntilStarted(main, HistoryActivity::class.java)

        drawer.menu.performIdentifierAction(R.id.actionShare, 0)
        // Share starts a chooser, and only the wrapped intent's text is checked for the share
        // domain.
        idleUntil { startedActivity(main)?.action == Intent.ACTION_CHOOSER }
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("share-link.example"))

        val uuid = requestTravel(token)
        // Accepting with driver id 4 makes the stub report the push token the app registered,
        // which must equal this device's Firebase instance token; status 7 then ends the travel,
        // as in the cancellation test.
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, driverMoves(uuid, 2, 4).getString("push_token"))
        driverMoves(uuid, 7)
    }

    /** The device's geocoder for the service's own Geocoder instance. */
    @Implements(Geocoder::class)
    class AddressBook {
        companion object {
            /**
             * Shared by every shadowed Geocoder: null makes getFromLocation return null, and a
             * list is cut to maxResults.
             */
            var addresses: List<Address>? = emptyList()
        }

        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address>? = addresses?.take(maxResults)
    }

    @Test
    @Config(shadows = [AddressBook::class])
    fun originComesFromTheLastKnownLocationWithItsAddress() {
        val locationManager = app.getSystemService(LocationManager::class.java)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 19.4326
            longitude = -99.1332
            time = System.currentTimeMillis()
        }
        // With a null address list, the service must send exactly one result, code 1, to the
        // receiver.
        AddressBook.addresses = null
        val results = mutableListOf<Int>()
        val receiver = object : ResultReceiver(null) {
            // A null handler makes onReceiveResult run on the thread that sends, here the
            // service's worker, so results is locked both when written and when read.
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) { synchronized(results) { results += resultCode } }
        }
        Robolectric.buildIntentService(FetchAddressIntentService::class.java, Intent()
            .putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", receiver)
            .putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location)).create().startCommand(0, 1)
        idleUntil { synchronized(results) { results == listOf(1) } }

        // A last known GPS location and one address are then set, so the screen can start from
        // that location and its geocoded line.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        AddressBook.addresses = listOf(Address(Locale.getDefault()).apply { setAddressLine(0, "Plaza de la Constitución") })

        val main = mainScreen()
        // Robolectric only records started services, so the screen's address lookup is taken from
        // the record and run by hand.
        idleUntil { shadowOf(app).peekNextStartedService() != null }
        Robolectric.buildIntentService(FetchAddressIntentService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idleUntil { main.text(R.id.txtOrigin) == "Plaza de la Constitución" }
        assertEquals("Plaza de la Constitución", main.fragment.googleMapX!!.originAddress)
        assertEquals(19.4326, main.map.markers.single().position.latitude, 1e-9)
    }

    @Test
    fun withoutAKnownLocationTheFirstFixGivesTheOrigin() {
        val main = mainScreen()
        val locationManager = app.getSystemService(LocationManager::class.java)
        // Two fixes, the second further north; the origin must stay at the first, so the later fix
        // does not move it.
        listOf(19.4326, 19.4400).forEach { fix ->
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = fix
                longitude = -99.1332
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            // Twenty seconds on the clock after each fix let delayed location work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        }
        assertEquals(19.4326, main.fragment.googleMapX!!.originLatitude, 1e-9)
    }

    @Test
    fun destinationSearchedPickedAndRememberedDrawsTheRouteWithItsMinutes() {
        val main = mainScreen()
        searchAndPickFirst(main, R.id.eTxtDestination, "Mercado")

        // Waits for the route's polyline; the camera is then expected to have zoomed in past level
        // 10.
        idleUntil { main.map.polylines.isNotEmpty() }
        assertTrue(main.map.cameraPosition.zoom > 10)
        // The expected minutes come from the same stub route: duration.value is in seconds and
        // integer division by 60 drops the rest, so 450 seconds reads as 7.
        val route = Server.call("GET", "maps/api/directions/json?origin=19.4326,-99.1332&destination=19.4412,-99.1361&key=k")
        val minutes = route.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
            .getJSONObject("duration").getInt("value") / 60
        assertEquals(String.format(main.getString(R.string.main_travel_min_label), minutes), main.text(R.id.txtTravelTime))
        assertEquals("Mercado del Norte", main.fragment.googleMapX!!.destinationAddress)
        assertTrue(main.findViewById<Button>(R.id.btnArre).isEnabled)

        main.findViewById<View>(R.id.txtOrigin).performClick()
        // Clearing the destination field must show the recent destinations list, holding the one
        // destination just picked.
        main.findViewById<EditText>(R.id.eTxtDestination).setText("")
        val recent = main.findViewById<RecyclerView>(R.id.destinationsRecyclerView)
        idleUntil { recent.adapter!!.itemCount == 1 && recent.visibility == View.VISIBLE }
        // The destination is reset to zero coordinates first, so the latitude checked afterwards
        // can only come from tapping the recent row.
        main.fragment.googleMapX!!.setDestinationCoordinates("", 0.0, 0.0)
        clickFirst(recent)
        assertEquals(19.4412, main.fragment.googleMapX!!.destinationLatitude, 1e-9)
    }

    @Test
    fun anOriginTypedIsSearchedAndPicked() {
        val main = mainScreen()
        searchAndPickFirst(main, R.id.eTxtOrigin, "Hospital")
        // The first place found for Hospital must set both the origin text and the origin
        // latitude.
        idleUntil { main.text(R.id.txtOrigin) == "Hospital General" }
        assertEquals(19.4138, main.fragment.googleMapX!!.originLatitude, 1e-9)
    }

    @Test
    fun requestingARideAsksToLogInOrWaitsForTheDriversInReach() {
        val guest = mainScreen()
        // A guest's request opens an alert whose neutral button leads to the login screen.
        guest.findViewById<Button>(R.id.btnArre).performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idleUntilStarted(guest, LoginActivity::class.java)

        loggedIn()
        val main = mainScreen()
        main.fragment.googleMapX!!.addOriginMarker(19.4326, -99.1332, true)
        main.fragment.googleMapX!!.setDestinationCoordinates("Mercado del Norte", 19.4412, -99.1361)
        main.findViewById<Button>(R.id.btnArre).performClick()
        idleUntil { main.map.markers.size > 1 }
        assertTrue(main.shows(R.id.backgroundRequest))
        idleUntil { main.text(R.id.txt_background_request_message).endsWith("#1") }
        // 31 seconds on the clock with no driver accepting must bring the busy drivers alert,
        // restore the request form and leave only the origin marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        idleUntilAlert(main.getString(R.string.main_request_busy_drivers))
        assertTrue(main.shows(R.id.bottomFormWrapper))
        assertEquals(1, main.map.markers.size)
    }

    @Test
    fun leavingTheScreenWhileARideIsRequestedAndAPlaceSearchedStopsBoth() {
        loggedIn()
        val main = mainScreen()
        main.fragment.googleMapX!!.addOriginMarker(19.4326, -99.1332, true)
        main.fragment.googleMapX!!.setDestinationCoordinates("Mercado del Norte", 19.4412, -99.1361)
        main.findViewById<Button>(R.id.btnArre).performClick()
        idleUntil { main.text(R.id.txt_background_request_message).endsWith("#1") }
        main.findViewById<EditText>(R.id.eTxtDestination).setText("Mercado")
        // The controller is taken out of controllers and destroyed while the request and the
        // search are pending; the 31 seconds that follow must run without errors from either.
        controllers.removeAt(controllers.lastIndex).pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
    }

    @Test
    fun noDriverInReachAnswersAtOnce() {
        loggedIn()
        val main = mainScreen()
        // An origin where the test expects no driver in reach must give the no drivers alert at
        // once, without the waiting panel.
        main.fragment.googleMapX!!.addOriginMarker(25.0, -100.0, true)
        main.findViewById<Button>(R.id.btnArre).performClick()
        idleUntilAlert(main.getString(R.string.main_request_no_drivers))
        assertFalse(main.shows(R.id.backgroundRequest))
    }

    @Test
    fun theRideIsFollowedFromAcceptanceByPushToItsEndBySocket() {
        val token = loggedIn()
        val uuid = requestTravel(token)
        val main = mainScreen()
        idleUntil { main.shows(R.id.bottomFormWrapper) }

        // Acceptance arrives through deliver; the travel panel, the driver labels and the driver
        // screen's parcelable all follow from it.
        deliver(driverMoves(uuid, 2, 1).getJSONObject("push"))
        idleUntil { main.shows(R.id.travelWrapper) }
        assertEquals("Ana Torres", main.text(R.id.txtDriverName))
        assertEquals("ABC-101", main.text(R.id.txtLicensePlate))
        main.findViewById<View>(R.id.imgDriver).performClick()
        val driver = idleUntilStarted(main, DriverActivity::class.java).getParcelableExtra<DriverData>("DRIVER")!!
        assertEquals("Ana Torres" to "ABC-101", driver.name to driver.plaque)

        main.findViewById<View>(R.id.txtCallTelephone).performClick()
        // The call action must start an intent whose data is the tel: URI of the driver's
        // telephone.
        assertEquals("tel:5550000101", shadowOf(main).nextStartedActivity.data.toString())
        main.findViewById<View>(R.id.txtShareTravel).performClick()
        idleUntil { startedActivity(main)?.action == Intent.ACTION_CHOOSER }
        val code = Server.call("GET", "api/v1/client/travel/current_travel", token = token).getJSONObject("data").getString("access_code")
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text must contain travel followed by the travel's access code, the same form
        // the shared-link test opens.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("travel$code"))

        val driverAt = { main.map.markers.any { it.position.latitude == 19.4300 } }
        val end = System.currentTimeMillis() + 10000
        // The location is posted again every round, with one idle of the app and a 100 ms sleep,
        // until a marker sits at the posted latitude or ten seconds pass, so the check does not
        // hang on a single post.
        while (!driverAt() && System.currentTimeMillis() < end) {
            Server.call("POST", "stub/driver/travel/$uuid/location", JSONObject().put("lat", 19.4300).put("lng", -99.1340))
            idleUntil(200) { true }
            Thread.sleep(100)
        }
        assertTrue(driverAt())
        driverMoves(uuid, 4)
        // Status 4 must switch the driver legend to the on-travel label, and status 6 must bring
        // the EndTravelDialog and restore the request form.
        idleUntil { main.text(R.id.txtDriverLegend) == main.getString(R.string.main_travel_on_travel_label) }
        driverMoves(uuid, 6)
        idleUntil { main.supportFragmentManager.findFragmentByTag("EndTravelDialog") != null }
        assertTrue(main.shows(R.id.bottomFormWrapper) && !main.shows(R.id.travelWrapper))
        // After the end, a new origin followed by updateDefaultCamera must set zoom 17.
        main.fragment.googleMapX!!.run { addOriginMarker(19.4000, -99.1000, true); updateDefaultCamera() }
        assertEquals(17f, main.map.cameraPosition.zoom)
    }

    @Test
    fun theCurrentTravelIsShownOnStartAndADriverCancelByPushIsAnnounced() {
        val token = loggedIn()
        val uuid = requestTravel(token)
        // The travel is accepted before the screen exists, so the screen has to find it on start
        // rather than by push.
        driverMoves(uuid, 2, 3)
        val main = mainScreen()
        idleUntil { main.shows(R.id.travelWrapper) && main.text(R.id.txtDriverName) == "Carla Méndez" }

        deliver(driverMoves(uuid, 7).getJSONObject("push"))
        idleUntilAlert(main.getString(R.string.main_travel_canceled_message))
    }

    @Test
    fun cancellingARideSendsTheChosenReason() {
        val token = loggedIn()
        val uuid = requestTravel(token)
        val code = driverMoves(uuid, 2, 2).getJSONObject("travel").getString("access_code")
        val main = mainScreen()
        idleUntil { main.shows(R.id.travelWrapper) }

        main.findViewById<View>(R.id.txtCancelTravel).performClick()
        idleUntil { (latestDialog() as? AlertDialog)?.isShowing == true }
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The reasons dialog is found by the tag CancelOptions, and its view must exist before a
        // radio button is checked.
        idleUntil { main.supportFragmentManager.findFragmentByTag("CancelOptions")?.view != null }
        val reasons = main.supportFragmentManager.findFragmentByTag("CancelOptions") as MultiOptionDialog
        // Checking radio id 3 must lead to cancel_reason_id 3 on the server, the id CancelOption
        // gives WRONG_ADDRESS.
        reasons.requireView().findViewById<RadioGroup>(R.id.radioGroup).check(3)
        reasons.requireView().findViewById<Button>(R.id.btnAction).performClick()

        idleUntil {
            Server.call("GET", "api/v1/guest/travel/$code").getJSONObject("data").optInt("cancel_reason_id") == 3
        }
        assertTrue(main.shows(R.id.bottomFormWrapper))
        assertNull(main.supportFragmentManager.findFragmentByTag("EndTravelDialog"))
    }

    @Test
    fun aSharedRideIsWatchedFromItsLink() {
        // The ride is requested with a token kept out of the globals, so the screen gets only the
        // link.
        val token = Server.login(Server.newUser())
        val uuid = requestTravel(token)
        val code = driverMoves(uuid, 2, 5).getJSONObject("travel").getString("access_code")
        driverMoves(uuid, 4)

        val link = Intent(app, MainActivity::class.java).putExtra(MainActivity.PARAM_DYNAMIC_LINK, "https://links.example/travel$code")
        val main = mainScreen(link)
        idleUntil { main.shows(R.id.travelWrapper) && main.text(R.id.txtDriverName) == "Elena Ortiz" }
        // A watcher of a shared ride sees neither the share action nor the cancel action.
        assertFalse(main.shows(R.id.txtShareTravel))
        assertFalse(main.shows(R.id.txtCancelTravel))
        driverMoves(uuid, 6)

        // A link without a travel code, and one with a space after travel, must both leave the
        // request form showing.
        listOf("https://travel.example/", "https://links.example/travel AB12").forEach {
            assertTrue(mainScreen(Intent(app, MainActivity::class.java).putExtra(MainActivity.PARAM_DYNAMIC_LINK, it)).shows(R.id.bottomFormWrapper))
        }
    }

    @Test
    fun aDistanceRoundedToOneKilometreReadsInKilometres() {
        // Location a sits at 0,0 and b 0.0091 degrees north, about 1,012 m apart, which must be
        // written in kilometres.
        val distance = mainScreen().fragment.viewModel.calculateDistance(Location("a"), Location("b").apply { latitude = 0.0091 })
        assertTrue(distance.second.endsWith(" km."))
    }

    @Test
    fun aCouponIsValidatedOrRefused() {
        loggedIn()
        val viewModel = mainScreen().fragment.viewModel
        val answers = mutableMapOf<String, String?>()
        // Both checks run at once; each observer records its answer's status under its own code.
        listOf("BIENVENIDO", "VERANO").forEach { code ->
            viewModel.validateCoupon(code, 19.4326, -99.1332).observeForever { answers[code] = it?.data?.status }
        }
        idleUntil { answers.size == 2 }
        assertEquals("ok", answers["BIENVENIDO"])
        assertEquals("error", answers["VERANO"])
    }
}

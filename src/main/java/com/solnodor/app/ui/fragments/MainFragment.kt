/*
 * Drives the rider's main map screen: picking an origin and destination, drawing routes,
 * requesting a trip and following it until it ends or is cancelled. An integer mode set through
 * setMode decides which panels are visible, and locationType says whether a search, map tap or
 * address lookup edits the origin or the destination. Typed text goes through delayed place
 * searches, map taps and location fixes go through reverse geocoding in FetchAddressIntentService,
 * and the results land in the GoogleMapX wrapper, which holds the coordinates that getRoute and
 * requestTravel read. Once a trip exists, two Socket.IO channels deliver status changes and driver
 * positions as ClientPushEvent and TravelUpdateLocationEvent, and configureScreenTravelLayout
 * switches the screen by travel status. restart returns everything to MAIN and drops both sockets.
 */
package com.solnodor.app.ui.fragments

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.os.ResultReceiver
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.IntDef
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnodor.app.R
import com.solnodor.app.data.database.ArreDatabase
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.network.GoogleMapsServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.MainRepositoryImpl
import com.solnodor.app.domain.entities.CancelTravel
import com.solnodor.app.domain.entities.CancelTravelData
import com.solnodor.app.domain.entities.CurrentTravelDataResponse
import com.solnodor.app.domain.entities.RecentDestination
import com.solnodor.app.domain.entities.Travel
import com.solnodor.app.domain.entities.TravelData
import com.solnodor.app.domain.entities.events.ClientPushEvent
import com.solnodor.app.domain.entities.events.DataTravel
import com.solnodor.app.domain.entities.events.DriverData
import com.solnodor.app.domain.entities.events.TravelUpdateLocationEvent
import com.solnodor.app.domain.entities.maps.NearbyPlace
import com.solnodor.app.domain.repositories.MainRepository
import com.solnodor.app.domain.socket.ReceiveSocket
import com.solnodor.app.domain.socket.SenderSocket
import com.solnodor.app.domain.socket.SocketEvent
import com.solnodor.app.extensions.hideKeyboard
import com.solnodor.app.extensions.hideProgressTravelDialog
import com.solnodor.app.extensions.onTextChange
import com.solnodor.app.extensions.openActivity
import com.solnodor.app.extensions.showAlert
import com.solnodor.app.extensions.showLoginActivity
import com.solnodor.app.extensions.showProgressTravelDialog
import com.solnodor.app.extensions.showRegisterActivity
import com.solnodor.app.extensions.toLocation
import com.solnodor.app.permissions.PermissionsHelper
import com.solnodor.app.services.FetchAddressIntentService
import com.solnodor.app.ui.activities.DriverActivity
import com.solnodor.app.ui.activities.MainActivity
import com.solnodor.app.ui.activities.base.BaseActivity
import com.solnodor.app.ui.activities.base.hideProgress
import com.solnodor.app.ui.activities.base.showProgress
import com.solnodor.app.ui.adapters.NearbyPlacesAdapter
import com.solnodor.app.ui.adapters.RecentDestinationsAdapter
import com.solnodor.app.ui.dialogs.CancelTravelDialog
import com.solnodor.app.ui.dialogs.EndTravelDialog
import com.solnodor.app.ui.dialogs.MultiOptionDialog
import com.solnodor.app.ui.viewmodels.MainViewModel
import com.solnodor.app.ui.viewmodels.base.BaseViewModelFactory
import com.solnodor.app.ui.widgets.GoogleMapX
import com.solnodor.app.utils.helpers.ArreLog
import com.solnodor.taxis.drivers.utils.helpers.AnalyticsHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.internal.ViewUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.internal.common.CommonUtils
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URI
import java.net.URISyntaxException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Hosts a SupportMapFragment child and receives the map through onMapReady; as IOnBackPressed it
 * lets the host ask whether a back press was consumed by closing one of its own panels.
 */
class MainFragment : Fragment(R.layout.fragment_main), OnMapReadyCallback, IOnBackPressed {

    /**
     * Lazy so the context is read only on first use, after the fragment is attached; it supplies
     * the login flag, promo message and the rider's telephone used below.
     */
    private val globals by lazy {
        GlobalsImpl(PreferencesHelper.getPreferences(requireContext()))
    }

    /**
     * Current screen state; only setMode writes it, while the recent-destinations observer, the
     * address receiver and the map click listener read it to decide what an incoming result should
     * change.
     */
    @Mode
    private var mode: Int = MAIN

    /**
     * Last route kind asked for; getRoute stores it even when it returns early, and restart sets
     * it back to NONE.
     */
    @RouteType
    private var routeType = NONE

    /**
     * Which end of the trip the current search or map tap edits; setMode overwrites it on every
     * call and defaults to NONE, so a plain setMode(MAIN) stops map taps from placing markers.
     */
    @LocationType
    private var locationType: Int = NONE

    /**
     * Built in setRepository and captured by the view model factory, so it must be assigned before
     * setViewModel runs.
     */
    private lateinit var repository: MainRepository
    internal lateinit var viewModel: MainViewModel
    /**
     * Filled by the recent-destinations observer; its item count decides in RECENT_DESTINATIONS
     * mode whether the list or the map is shown.
     */
    private lateinit var destinationsAdapter: RecentDestinationsAdapter
    internal lateinit var placesAdapter: NearbyPlacesAdapter
    /**
     * Replaced on every getNearbyPlaces call after its pending work is removed, so only the newest
     * search can still fire.
     */
    private var handlerSearch: Handler? = null
    /**
     * Whatever is posted here is cleared when a driver's push with a non-empty uuid arrives and
     * when the view is destroyed.
     */
    internal var handlerTimeout : Handler = Handler()
    /**
     * Null until onMapReady; every map access goes through a safe call, so work done before the
     * map loads leaves the map untouched.
     */
    internal var googleMapX: GoogleMapX? = null
    /**
     * Set to true by each path that fills the origin or destination from code instead of typing
     * (address lookup, place pick, recent destination, change of location); this class never sets
     * it back to false.
     */
    internal var triggered = false
    /**
     * Socket on the root namespace; null until connectSockets creates it and again after restart
     * or onDestroyView.
     */
    private var senderChannel: SenderSocket? = null
    /**
     * Socket on the travel's own namespace ("/" plus its uuid); null until connectSockets gets a
     * non-empty uuid, and again after restart or onDestroyView.
     */
    private var receiveChannel: ReceiveSocket? = null
    internal var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Built once in onViewCreated and dismissed when a driver's push arrives.
     */
    internal lateinit var alertNoDrivers : AlertDialog
    /**
     * Latest destination text of five or more characters; runnable reads it when its delay
     * expires.
     */
    private var query: String = ""
    /**
     * Posts runnable for the destination search delay; its callbacks are removed in onDestroyView.
     */
    private val handler: Handler = Handler()

    companion object {
        // Used as the log tag throughout the class and its helpers.
        internal val TAG = MainFragment::class.java.simpleName

        // MAIN shows the map and the bottom request form, TRAVEL shows the trip panel, and the
        // other modes show the top form over the map or one of the two lists.
        @IntDef(MAIN, RECENT_DESTINATIONS, SELECT_LOCATION, SEARCH, MAP, TRAVEL)
        @Retention(AnnotationRetention.SOURCE)
        annotation class Mode
        const val MAIN = 0
        const val RECENT_DESTINATIONS = 1
        const val SELECT_LOCATION = 2
        const val SEARCH = 3
        const val MAP = 4
        const val TRAVEL = 5

        @IntDef(NONE, ORIGIN, DESTINATION)
        @Retention(AnnotationRetention.SOURCE)
        annotation class LocationType
        // NONE is 0 and serves both LocationType and RouteType, and MAIN has the same value.
        const val NONE = 0
        const val ORIGIN = 1
        const val DESTINATION = 2

        @IntDef(
            NONE,
            ORIGIN_TO_DESTINATION,
            DRIVER_TO_ORIGIN,
            DRIVER_TO_DESTINATION
        )
        @Retention(AnnotationRetention.SOURCE)
        annotation class RouteType
        // ORIGIN_TO_DESTINATION has the same value 0 as NONE, so a when over RouteType, as in
        // getRoute, handles a NONE route type as origin-to-destination.
        const val ORIGIN_TO_DESTINATION = 0
        const val DRIVER_TO_ORIGIN = 1
        const val DRIVER_TO_DESTINATION = 2
    }

    /**
     * Builds the screen in a fixed order: the map request first, then data objects, views and
     * listeners, and finally the check for an already running trip.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Analytics is only set up while attached; if it stays null the Firebase event in
        // requestTravel is skipped.
        context?.let {
            firebaseAnalytics = FirebaseAnalytics.getInstance(it)
        }

        // Only asks for the map; onMapReady arrives later, so every step below runs while
        // googleMapX is still null.
        loadMap()
        // Order matters: the repository feeds the view model factory, adapters must exist before
        // the recycler views take them, and observers and getCurrentTravel need the view model.
        setRepository()
        setViewModel()
        setAdapters()
        setRecyclerViews()
        setObservers()
        setListeners()
        // Runs last because it observes the view model and may switch straight to the trip screen,
        // overriding the initial state.
        getCurrentTravel()


        // Shown when no driver answers; the push handler dismisses it as soon as a driver does.
        alertNoDrivers = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.common_we_sorry)
            .setMessage(R.string.main_request_no_drivers)
            .setPositiveButton(getString(R.string.common_ok)) { _, _ -> }
            .create()

        // A blank promo message falls back to the default service notice, the same rule
        // setOnTravelView applies to the trip label.
        requireView().findViewById<AppCompatTextView>(R.id.txt_promo).text =
            if(globals.promoMessage.isBlank()) {
                getString(R.string.main_on_travel_service_notice)
            } else {
                globals.promoMessage
            }
        // The Done key closes the keyboard and collapses the coupon panel, keeping the typed
        // coupon for requestTravel; returning true consumes it, any other action falls through to
        // default handling.
        requireView().findViewById<AppCompatEditText>(R.id.txtCuopon).setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(requireActivity())
                requireView().findViewById<LinearLayout>(R.id.container_coupon).visibility = View.GONE
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Each tap flips the coupon panel between visible and gone.
        requireView().findViewById<Button>(R.id.btn_coupon).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.container_coupon).apply {
                visibility = if(visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
        // Same toggle for the reference panel, whose text is sent with the travel request.
        requireView().findViewById<Button>(R.id.btn_reference).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.container_reference).apply {
                visibility = if(visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
        //captura evento back para ocultar los mostrados
        view.apply {
            //hace focus con el teclado
            isFocusableInTouchMode = true
            // The root view must be focusable and focused, otherwise its key listener never
            // receives the BACK key.
            requestFocus()

            setOnKeyListener { _, keyCode, _ ->
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    // The result of onBackPressed is ignored here; the BACK key is consumed either
                    // way.
                    onBackPressed()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
    }

    /**
     * Sockets that survived a pause are reconnected; onDestroyView and restart are the only places
     * that drop them.
     */
    override fun onResume() {
        super.onResume()
        receiveChannel?.connect()
        senderChannel?.connect()
        // Paired with the unregister in onPause; EventBus throws when the same subscriber is
        // registered twice, so both calls must stay in matching callbacks.
        EventBus.getDefault().register(this)
        // Before onMapReady the camera and marker steps are skipped, but the reverse address
        // lookup still fills the origin text.
        focusLastKnownLocation()
    }

    override fun onPause() {
        super.onPause()
        // Events are delivered only while resumed, so the handlers can call requireView without a
        // missing view.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending search and timeout callbacks are cancelled so none of them touches views after
        // they are gone.
        handler.removeCallbacks(runnable)
        handlerSearch?.removeCallbacksAndMessages(null)
        handlerTimeout.removeCallbacksAndMessages(null)
        // off() comes first because the EVENT_DISCONNECT listeners call connect() again; removing
        // them keeps the disconnect from reopening the socket.
        receiveChannel?.run { off(); disconnect() }
        senderChannel?.run { off(); disconnect() }
        receiveChannel = null
        senderChannel = null
    }

    /**
     * Reached two ways: from EventBus on the main thread, and called directly from the receive
     * socket's thread in listenerReceiveChannel, which is why the body runs through runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ClientPushEvent) {
        ArreLog.d(this::class.java.simpleName, "Evento disparado $event")
        activity?.runOnUiThread {
            // Only a non-empty uuid counts as a driver's answer; null or empty uuids are logged
            // and ignored.
            event.uuid?.let {
                if(it.isNotEmpty()) {
                    //Cancelamos el timeout
                    handlerTimeout.removeCallbacksAndMessages(null)
                    alertNoDrivers.dismiss()

                    // Removes the waiting overlay and progress dialog that requestTravel put up.
                    requireView().findViewById<View>(R.id.backgroundRequest).visibility = View.GONE
                    hideProgressTravelDialog(this)
                    // Without a loaded map the push changes nothing on screen beyond removing the
                    // overlay.
                    googleMapX?.let { mapX ->
                        configureScreenTravelLayout(event.dataTravel, event.driverData, mapX)
                    }
                }
            }
        }
    }

    /**
     * El update del mapa se debe hacer al escuchar el socket
     * @param event TravelUpdateLocationEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TravelUpdateLocationEvent) {
        // Posted from the receive socket through EventBus and delivered on the main thread, as the
        // annotation asks.
        ArreLog.d(this::class.java.simpleName, "Evento disparado $event")
        requireView().findViewById<View>(R.id.backgroundRequest).visibility = View.GONE
        // The waiting overlay is removed before the coordinate checks, so even an update without
        // coordinates clears it.
        hideProgressTravelDialog(this)
        // Updates missing either coordinate stop here after the overlay is hidden.
        val latitude = event.latitude ?: return
        val longitude = event.longitude ?: return
        googleMapX?.let { mapX ->
            mapX.addDriverMarker(latitude, longitude)

            // During the driver-to-destination leg the route line is redrawn with an empty route
            // list on each position update.
            if (routeType == DRIVER_TO_DESTINATION) {
                mapX.drawPolyline(listOf(), DRIVER_TO_DESTINATION)
            }

            val fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(requireContext())
            // lastLocation completes asynchronously, so updateDefaultCamera below runs first and
            // this move to the rider's position lands afterwards, only when the task succeeds with
            // a location.
            fusedLocationClient.lastLocation.addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) {
                    val loc = task.result!!
                    googleMapX?.updateCamera(LatLng(loc.latitude, loc.longitude))
                }
            })
            // Every position update sets the arrival label to a fixed 5 minutes instead of a
            // computed value.
            setPendingMinutes(5)
            mapX.updateDefaultCamera()
        }
    }

    /**
     * Closes at most one panel per call, checking coupon, top form and reference in that order;
     * returns false when none is visible so the host handles back itself.
     */
    override fun onBackPressed(): Boolean {
        if (requireView().findViewById<LinearLayout>(R.id.container_coupon).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.container_coupon).visibility = View.GONE
            return true
        }
        if (requireView().findViewById<LinearLayout>(R.id.topFormWrapper).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.topFormWrapper).visibility = View.GONE
            return true
        }
        if (requireView().findViewById<LinearLayout>(R.id.container_reference).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.container_reference).visibility = View.GONE
            return true
        }
        return false
    }

    /**
     * Wires the network services, local database and preferences into the repository the view
     * model uses.
     */
    private fun setRepository() {
        repository = MainRepositoryImpl(
            ArreServices.instance,
            GoogleMapsServices.instance,
            ArreDatabase(requireContext()),
            globals
        )
    }

    /**
     * The factory closes over repository, and ViewModelProviders keeps one MainViewModel per
     * fragment across configuration changes.
     */
    private fun setViewModel() {
        viewModel = ViewModelProviders.of(
            this,
            BaseViewModelFactory { MainViewModel(repository) }
        ).get(MainViewModel::class.java)

        (activity as BaseActivity).setViewModel(viewModel)
    }

    /**
     * Adapters report taps through these lambdas, which route into the selection handlers below.
     */
    private fun setAdapters() {
        destinationsAdapter = RecentDestinationsAdapter { onRecentDestinationSelected(it) }
        placesAdapter = NearbyPlacesAdapter { onNearbyPlaceSelected(it) }
    }

    private fun setRecyclerViews() {
        // destinationsView
        requireView().findViewById<RecyclerView>(R.id.destinationsRecyclerView).apply {
            // Both lists use a plain vertical LinearLayoutManager.
            layoutManager = LinearLayoutManager(this@MainFragment.context)
            adapter = destinationsAdapter
        }
        //placesView
        requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@MainFragment.context)
            adapter = placesAdapter
        }
    }

    /**
     * The layout must hold a SupportMapFragment with id map or the cast fails; getMapAsync later
     * calls onMapReady on the main thread.
     */
    private fun loadMap() {
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    private fun setObservers() {
        // Empty lists are ignored, so the adapter keeps its previous items; the list replaces the
        // map at once only when already in RECENT_DESTINATIONS, otherwise setMode shows it later
        // from itemCount.
        viewModel.getRecentDestinations().observe(viewLifecycleOwner, Observer {
            if (it.isNotEmpty()) {
                destinationsAdapter.recentDestinations = it
                if (mode == RECENT_DESTINATIONS) {
                    requireView().findViewById<RecyclerView>(R.id.destinationsRecyclerView).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.mapWrapper).visibility =
                        View.GONE
                }
            }
        })
    }

    private fun configureScreenTravelLayout(travel: DataTravel?, driverData: DriverData?, googleMapX: GoogleMapX) {
        // A missing travel or missing coordinates return early for every status, including
        // finished and cancelled ones.
        travel ?: return
        val latitude = travel.latitude ?: return
        val longitude = travel.longitude ?: return
        when (travel.travelStatusId) {
            // Accepted: the travel's own coordinates are used as the driver position; without
            // driver data the panel stays empty but the cancel and share listeners and the
            // driver-to-origin route are still set up.
            DataTravel.ACCEPTED -> {
                driverData?.let {
                    googleMapX.setDriverCoordinates(latitude, longitude)
                    googleMapX.updateDefaultCamera()
                    setTravelView(travel, it)
                }
                setListenersWithTravel(travel)
                // Switches to TRAVEL and draws the route only when the origin is complete;
                // otherwise only routeType is stored.
                getRoute(DRIVER_TO_ORIGIN)
            }
            // Started: nearby driver markers are removed and the trip panel switches to its
            // on-travel layout.
            DataTravel.STARTED -> {
                googleMapX.deleteNearbyDrivers()
                googleMapX.updateDefaultCamera()
                driverData?.let {
                    setOnTravelView(travel, it)
                }
            }
            // Finished: all map overlays are cleared and the screen returns to MAIN; restart then
            // sets routeType to NONE and drops the sockets.
            DataTravel.FINISHED -> {
                routeType = ORIGIN_TO_DESTINATION
                this.googleMapX?.googleMap?.clear()
                focusLastKnownLocation()
                setMode(MAIN)
                restart()
            }
            // Cancelled by the rider: the end-of-travel dialog is shown and the screen is reset.
            DataTravel.CANCELED_USER -> {
                EndTravelDialog.newInstance().show(requireFragmentManager(), "EndTravelDialog")
                restart()
            }
            // Cancelled by the driver: an alert whose button does nothing more is shown, and the
            // screen is reset.
            DataTravel.CANCELED_DRIVER -> {
                showAlert(R.string.main_travel_canceled_title, R.string.main_travel_canceled_message) { }
                restart()
            }
            else -> {
                // Any other status only logs.
                ArreLog.d(TAG, "En else de MainFragment - onMessageEvent(event: ClientPushEvent)")
            }
        }
    }

    private fun setListeners() {
        // The back arrow on the top form always returns to MAIN, which also clears locationType.
        requireView().findViewById<AppCompatImageButton>(R.id.btnBack).setOnClickListener {
            setMode(MAIN)
        }
        // Typed origin text goes through OriginTextChangeHandler, while destination text goes
        // straight to onDestinationChange and its delayed search.
        requireView().findViewById<AppCompatEditText>(R.id.eTxtOrigin).onTextChange(OriginTextChangeHandler(this))
        requireView().findViewById<AppCompatEditText>(R.id.eTxtDestination).onTextChange { onDestinationChange(it.toString()) }
        // The search key runs an origin search at once with the field's current text.
        requireView().findViewById<AppCompatEditText>(R.id.eTxtOrigin).setOnEditorActionListener { v, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                onOriginChange(v?.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Gaining focus re-evaluates the current text: five or more characters search right away,
        // shorter text switches to map selection.
        requireView().findViewById<AppCompatEditText>(R.id.eTxtOrigin).setOnFocusChangeListener { _, b ->
            if(b) {
                onOriginChange(requireView().findViewById<AppCompatEditText>(R.id.eTxtOrigin).text.toString())
                googleMapX?.updateDefaultCamera()
            }
        }
        // Switches to picking on the map only when the origin field has focus; with the
        // destination focused a tap just hides the keyboard.
        requireView().findViewById<AppCompatTextView>(R.id.txtSelectLocation).setOnClickListener {
            //Verifica si origen tiene focus
            if (requireView().findViewById<AppCompatEditText>(R.id.eTxtOrigin).hasFocus()) {
                setMode(SELECT_LOCATION, ORIGIN)
            }
            hideKeyboard(requireActivity())
        }

        // Tapping either origin label clears the origin and starts a new selection.
        requireView().findViewById<AppCompatTextView>(R.id.txtOriginLabel).setOnClickListener { launchChangeLocation() }
        requireView().findViewById<AppCompatTextView>(R.id.txtOrigin).setOnClickListener { launchChangeLocation() }

        // The request button is enabled or disabled by setMode and the address receiver from the
        // completeness checks.
        requireView().findViewById<AppCompatButton>(R.id.btnArre).setOnClickListener { requestTravel() }
    }

    private fun setListenersWithTravel(travel: DataTravel) {
        // Rebound each time a travel arrives, so share and cancel always act on the newest travel
        // object.
        requireView().findViewById<AppCompatTextView>(R.id.txtShareTravel).setOnClickListener(TravelShareClickListener(this, travel))
        requireView().findViewById<AppCompatTextView>(R.id.txtCancelTravel).setOnClickListener { showCancelDialog(travel) }
    }

    /**
     * Prepara el campo de origen para buscar una nueva ubicación
     */
    private fun launchChangeLocation() {
        // triggered is raised before the field is cleared, marking the change as coming from code;
        // focus, keyboard and SELECT_LOCATION let the rider then type an address or tap the map.
        triggered = true
        requireView().findViewById<AppCompatEditText>(R.id.eTxtOrigin).setText("")
        ViewUtils.requestFocusAndShowKeyboard(requireView().findViewById<AppCompatEditText>(R.id.eTxtOrigin))
        setMode(SELECT_LOCATION, ORIGIN)
    }

    /**
     * Asks for both location permissions; on grant the map is centred on the rider.
     */
    private fun requestPermissions() {
        PermissionsHelper.newInstance(requireActivity()).requestPermissions(
            *arrayOf(
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION),
            onGranted = {
                focusLastKnownLocation()
            },
            onDenied = {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) requestPermissions()
            })
    }

    private fun focusLastKnownLocation() {
        context?.let {
            // Obtiene la última ubicación conocida y centra el mapa en ella
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
            // The task completes asynchronously; a failed task does nothing.
            fusedLocationClient.lastLocation
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val lastKnownLocation = task.result
                        if (lastKnownLocation != null) {
                            // Zoom level 13 frames the area around the last known location.
                            val cameraPos = CameraPosition.Builder()
                                .target(LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude)).zoom(13f)
                                .build()
                            googleMapX?.googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos))
                            googleMapX?.addOriginMarker(lastKnownLocation)
                            // Reverse geocoding fills the origin text later through
                            // AddressResultReceiver.
                            initAddressIntent(lastKnownLocation)
                        } else {
                            // No cached fix exists, so high-accuracy updates are requested every
                            // 10000 ms, accepting them as often as every 1 ms.
                            val locationRequest = LocationRequest.create().apply {
                                interval = 10000
                                fastestInterval = 1
                                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            }
                            val locationCallback = object : LocationCallback() {
                                override fun onLocationResult(locationResult: LocationResult?) {
                                    locationResult?.lastLocation?.let { location ->
                                        LocationServices.getFusedLocationProviderClient(it).removeLocationUpdates(this)
                                        googleMapX?.addOriginMarker(location)
                                        initAddressIntent(location)
                                    }
                                }
                            }
                            // With a null Looper the callbacks use the calling thread's looper,
                            // here the main thread's.
                            activity?.let { activity ->
                                LocationServices.getFusedLocationProviderClient(activity)
                                    .requestLocationUpdates(locationRequest, locationCallback, null)
                            }
                        }
                    }
                })
        }

        //Deshabilita el botón my_location en el mapa
        googleMapX?.googleMap?.isMyLocationEnabled = false
    }

    /**
     * Action when a place is selected from the recent destinations list
     * @param destination a RecentDestination instance
     */
    private fun onRecentDestinationSelected(destination: RecentDestination) {
        // Sets the destination and asks for the route; getRoute stores the type but draws nothing
        // until the origin is known.
        googleMapX?.setDestinationCoordinates(destination.name, destination.latitude, destination.longitude)
        triggered = true
        getRoute(ORIGIN_TO_DESTINATION)
    }

    /**
     * Action when a place is selected from the nearby places list
     * @param nearbyPlace a NearbyPlace instance
     */
    private fun onNearbyPlaceSelected(nearbyPlace: NearbyPlace) {
        // Any locationType other than ORIGIN or DESTINATION makes a selection do nothing; each
        // selection observes a fresh LiveData for the place's coordinates.
        when (locationType) {
            ORIGIN -> {
                // Origin: the marker moves to the place, both origin text fields show its name,
                // the route is recomputed and the camera centres on the place.
                viewModel.getPlaceLocation(nearbyPlace.placeId).observe(
                    viewLifecycleOwner,
                    Observer { nearbyPlaceLatLng ->
                        if (nearbyPlaceLatLng != null) {
                            googleMapX?.addOriginMarker(nearbyPlaceLatLng.lat, nearbyPlaceLatLng.lng, true)
                            triggered = true
                            // triggered is raised before setText so the text change is marked as
                            // coming from code.
                            requireView().findViewById<AppCompatEditText>(R.id.eTxtOrigin).setText(
                                nearbyPlace.name
                            )
                            requireView().findViewById<AppCompatTextView>(R.id.txtOrigin).text = nearbyPlace.name

                            getRoute(ORIGIN_TO_DESTINATION)
                            googleMapX?.updateCamera(
                                LatLng(
                                    nearbyPlaceLatLng.lat,
                                    nearbyPlaceLatLng.lng
                                )
                            )
                        }
                    })
            }
            // Destination: the pick is stored as a recent destination so it appears in the
            // RECENT_DESTINATIONS list next time, then the route is drawn.
            DESTINATION -> {
                viewModel.getPlaceLocation(nearbyPlace.placeId).observe(
                    viewLifecycleOwner,
                    Observer { nearbyPlaceLatLng ->
                        if (nearbyPlaceLatLng != null) {
                            googleMapX?.setDestinationCoordinates(
                                nearbyPlace.name,
                                nearbyPlaceLatLng.lat,
                                nearbyPlaceLatLng.lng
                            )
                            triggered = true
                            googleMapX?.setDestinationCoordinates(
                                nearbyPlace.name,
                                nearbyPlaceLatLng.lat,
                                nearbyPlaceLatLng.lng
                            )
                            viewModel.saveRecentDestination(RecentDestination(name = nearbyPlace.name,
                                address = nearbyPlace.description, latitude = nearbyPlaceLatLng.lat, longitude = nearbyPlaceLatLng.lng))
                            getRoute(ORIGIN_TO_DESTINATION)
                            googleMapX?.updateDefaultCamera()
                        }
                    })
            }
        }
    }

    internal fun onOriginChange(origin: String) {
        // Five characters are the search threshold: "Cent" shows map selection, while "Centr"
        // switches to SEARCH and queries places one second later.
        if (origin.length >= 5) {
            setMode(SEARCH, ORIGIN)
            getNearbyPlaces(origin)
        } else {
            setMode(SELECT_LOCATION, ORIGIN)
        }
    }

    private fun onDestinationChange(destination: String) {
        // Same threshold as the origin, but with an extra delay: typing "Plaza" stores the query,
        // and only when 2000 ms pass with no further change does runnable run getNearbyPlaces,
        // which waits another 1000 ms.
        if (destination.length >= 5) {
            query = destination
            setMode(SEARCH, DESTINATION)
            // Cancels the timer from the previous keystroke so only the last one survives.
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 2000)
        } else {
            // Short text falls back to the recent destinations list instead of searching.
            setMode(RECENT_DESTINATIONS)
        }
    }

    //Busca lugares cercanos con la última consulta una vez pasada la espera
    private val runnable = object : Runnable {
        override fun run() {
            // Runs the search for the latest stored destination query once the delay has passed.
            if (query.length > 0) {
                getNearbyPlaces(query)
                handler.removeCallbacks(this)
            }
        }
    }

    /**
     * Shows nearby places from the google maps api by a query search
     * @param query A string to search nearby places
     */
    private fun getNearbyPlaces(query: String) {
        // Each call cancels the previous pending search and schedules a new one 1000 ms later, so
        // fast typing triggers one request for the final text.
        handlerSearch?.removeCallbacksAndMessages(null)
        handlerSearch = Handler()
        handlerSearch?.postDelayed({
            // The origin coordinates, possibly null, are passed with the query for the search.
            viewModel.getNearbyPlaces(query, googleMapX?.originLatitude, googleMapX?.originLongitude).observe(viewLifecycleOwner, Observer { places ->
                if (!places.isNullOrEmpty()) {
                    placesAdapter.nearbyPlaces = places
                    requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.mapWrapper).visibility = View.GONE
                }
            })
        }, 1000)
    }

    /**
     * Loads a route by two marker coordinates
     */
    private fun getRoute(@RouteType type: Int = routeType) {
        // The type is stored before the completeness check, so an early return still remembers
        // which route to draw.
        routeType = type
        // Only a set, non-zero origin lets the route through; driver and destination coordinates
        // are not checked here.
        if (!isComplete()) return
        viewModel.setLoading(true)

        googleMapX?.let { mapX ->
            val coordinates: Pair<String, String> = when (type) {
                // Also taken when type is NONE, which shares the value 0.
                ORIGIN_TO_DESTINATION ->
                    Pair(mapX.getOriginCoordinates(), mapX.getDestinationCoordinates())
                DRIVER_TO_ORIGIN ->
                    Pair(mapX.getDriverCoordinates(), mapX.getOriginCoordinates())
                DRIVER_TO_DESTINATION ->
                    Pair(mapX.getDriverCoordinates(), mapX.getDestinationCoordinates())
                else -> Pair("", "")
            }

            hideKeyboard(requireActivity())

            viewModel.setLoading(false)
            // Driver legs put the screen in TRAVEL, anything else in MAIN.
            setMode(
                when (type) {
                    DRIVER_TO_ORIGIN, DRIVER_TO_DESTINATION -> TRAVEL
                    else -> MAIN
                }
            )

            // The route API key comes from a string resource and goes with the coordinates to the
            // view model.
            val googleMapsAPIKey = this.getString(R.string.google_maps_generate_route)



            viewModel.getRoute(coordinates.first, coordinates.second,
                googleMapsAPIKey).observe(
                viewLifecycleOwner,
                Observer { response ->
                    val routes = response?.routes ?: emptyList()

                    // A null response or no routes leave the map as it is; otherwise the polyline
                    // is drawn and the minutes it returns are shown, with 0 showing the ready
                    // label.
                    if (routes.isNotEmpty()) {
                        val minutes = googleMapX?.drawPolyline(routes, type)
                        setPendingMinutes(minutes)
                        googleMapX?.updateDefaultCamera()
                    }
                })
        }
    }

    /**
     * Genera una nueva solicitud de viaje
     */
    private fun requestTravel() {
        // Only logged-in riders can request; others get a dialog offering later, sign-in or
        // registration.
        if (globals.isLoginActive) {
            // The request form is swapped for a waiting overlay and progress dialog, which the
            // push or location update handlers remove.
            requireView().findViewById<LinearLayout>(R.id.bottomFormWrapper).visibility = View.GONE
            requireView().findViewById<View>(R.id.backgroundRequest).visibility = View.VISIBLE
            showProgressTravelDialog(this)
            googleMapX?.let { mapX ->
                val bundle = Bundle()
                // The same bundle of vehicle type and origin goes to both analytics loggers and to
                // the result observer.
                bundle.putString("vehicule", "mototaxi")
                bundle.putString("geo", mapX.getOriginCoordinates())

                AppEventsLogger.newLogger(activity).logEvent("request_new_travel", bundle)

                firebaseAnalytics?.logEvent("request_new_travel", bundle)


                val referenceText = requireView().findViewById<AppCompatEditText>(R.id.txtReference).text.toString()

                val coupon = requireView().findViewById<AppCompatEditText>(R.id.txtCuopon).text.toString()

                // Origin and destination come from the map wrapper, the reference and coupon from
                // the text panels; the numeric arguments are passed through unchanged.
                val data = TravelData(mapX.originLatitude, mapX.originLongitude, mapX.originAddress,
                    mapX.destinationLatitude, mapX.destinationLongitude, mapX.destinationAddress,1,0,3, referenceText, 1, coupon)
                val travel = Travel(data)
                // TravelRequestObserver receives the analytics bundle and this fragment to handle
                // the request's result.
                viewModel.requestTravel(travel).observe(viewLifecycleOwner, TravelRequestObserver(bundle, this))
            }
        } else {
            context?.let {
                val builder = MaterialAlertDialogBuilder(it)
                builder.setTitle(R.string.main_title_no_user)
                builder.setMessage(R.string.main_title_no_user_message)
                builder.setPositiveButton(R.string.main_title_no_user_later) { dialog, _ -> dialog.dismiss() }
                // These buttons open the sign-in or registration screens; the positive button only
                // closes the dialog.
                builder.setNeutralButton(R.string.main_title_no_user_access) { dialog, which -> showLoginActivity() }
                builder.setNegativeButton(R.string.main_title_no_user_create) { dialog, which -> showRegisterActivity() }
                builder.show()

            }
        }
    }

    /**
     * Verifica si existe un viaje actual, ya sea cuando entra a la app directamente o cuando sale de otras pantallas
     */
    private fun getCurrentTravel() {

        //Obtenemos si se ha recibido un link dinámico
        val dataURI = activity?.intent?.extras?.getString(MainActivity.PARAM_DYNAMIC_LINK)
        // A shared link comes as an intent extra; without one the normal check for the rider's own
        // travel runs.
        dataURI?.let {
            // A malformed link parses to null, which gives an empty code and continues the normal
            // flow.
            val uri = try { URI(it) } catch (e: URISyntaxException) { null }
            val sharedCode = uri?.path?.trim().orEmpty()
            ArreLog.d(TAG, "sharedCode $sharedCode")
            // Trimmed paths shorter than 7 characters are not treated as shared travels; longer
            // ones lose their first 7 in callSharedTravel, so a 12-character path sends its last 5
            // characters and exactly 7 sends an empty string.
            if(sharedCode.length < 7) {
                //Comparten algo que no es un viaje
                ArreLog.d(TAG, "No lleva información de viaje. es otra cosa - $sharedCode")
                //continua el flujo normalmente
                callCurrentTravel()
            } else {
                callSharedTravel(sharedCode)
            }
        }?:run {
            callCurrentTravel()
        }
    }

    private fun callCurrentTravel() {
        // The indeterminate bar covers the request; the response hides it along with any travel
        // progress dialog.
        val indeterminate = requireView().findViewById<ProgressBar>(R.id.indeterminateBar)
        showProgress(indeterminate)
        viewModel.currentTravel().observe(viewLifecycleOwner, Observer { response ->

            ArreLog.d(this.javaClass.simpleName, "travel was requested. $response")

            hideProgressTravelDialog(this)
            val indeterminateBar = requireView().findViewById<ProgressBar>(R.id.indeterminateBar)
            hideProgress(indeterminateBar)

            // A null response means no active travel and leaves the screen as it is.
            response?.let {
                ArreLog.d(TAG, "El usuario tiene un viaje activo")
                printDataTravel(it)
            }
        })
    }

    private fun callSharedTravel(sharedCode: String) {
        val indeterminate = requireView().findViewById<ProgressBar>(R.id.indeterminateBar)
        showProgress(indeterminate)

        // Drops the first 7 characters of the path; the rest identifies the shared travel.
        val uuidOrCode = sharedCode.substring(7)
        viewModel.sharedTravel(uuidOrCode).observe(viewLifecycleOwner, Observer { response ->

            ArreLog.d(this.javaClass.simpleName, "travel was requested. $response")

            hideProgressTravelDialog(this)
            val indeterminateBar = requireView().findViewById<ProgressBar>(R.id.indeterminateBar)
            hideProgress(indeterminateBar)

            response?.let {
                ArreLog.d(TAG, "Viaje compartido encontrado exitosamente")
                // A viewer of someone else's trip cannot share or cancel it; restart makes both
                // actions visible again.
                requireView().findViewById<AppCompatTextView>(R.id.txtShareTravel).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.txtCancelTravel).visibility = View.GONE

                // Passing the code makes printDataTravel connect the sockets as a guest.
                printDataTravel(it, sharedCode)
            }
        })
    }

    private fun printDataTravel(data: CurrentTravelDataResponse, sharedCode : String? = null) {
        // Rebuilds push-style objects from the current-travel response so an existing trip goes
        // through the same configureScreenTravelLayout path as a live push.
        data.data?.let { dataTravel ->
            dataTravel.driver?.let { driverData ->
                val travel = DataTravel(driverData.fee, dataTravel.status, dataTravel.originLatitude, dataTravel.originLongitude,
                    dataTravel.originAddress, dataTravel.uuid, dataTravel.accessCode)
                // Sockets are set up before the screen is configured; the guest flag only matters
                // if the sockets are created in this call, since later connectSockets calls keep
                // existing ones.
                connectSockets(travel, !sharedCode.isNullOrEmpty())

                // Por ahora las estrellas siempre serán 5
                val driver = DriverData(driverData.plaqueNumber, 5.0, driverData.name, driverData.photoUrl, driverData.telephone)

                googleMapX?.let { mapX ->
                    mapX.addOriginMarker(dataTravel.originLatitude, dataTravel.originLongitude, true)
                    mapX.addDriverMarker(driverData.latitude, driverData.longitude)
                    mapX.updateDefaultCamera()

                    configureScreenTravelLayout(travel, driver, mapX)
                }
            }
            // A response with data but no driver returns here without touching the screen; only a
            // response with no data resets to MAIN.
            return
        }
        setMode(MAIN)
    }

    private fun cancelTravel(travel: DataTravel) {
        // Needs both a loaded map and a travel uuid; without either the tap does nothing.
        googleMapX?.let { mapX ->
            travel.uuid?.let { uuid ->
                showProgressTravelDialog(this)

                val bundle = Bundle()
                bundle.putString("vehicule", "mototaxi")
                bundle.putString("geo", mapX.getOriginCoordinates())

                // The cancel request carries the current origin coordinates and the travel uuid.
                val cancelTravelData = CancelTravelData(mapX.originLatitude, mapX.originLongitude, uuid)
                val cancelTravel = CancelTravel(cancelTravelData)
                viewModel.cancelTravel(cancelTravel).observe(viewLifecycleOwner, Observer { response ->
                    hideProgressTravelDialog(this)
                    // A null response only hides the progress dialog, leaving the trip screen in
                    // place.
                    if (response != null) {
                        ArreLog.d(TAG, "Travel canceled $uuid - $bundle")
                        // The reasons dialog opens for this uuid before restart resets the screen
                        // behind it.
                        showCancelOptions(uuid)
                        restart()
                    }
                })
            }
        }
    }

    private fun setTravelView(travel: DataTravel, driverData: DriverData) {
        // Makes sure the sockets exist and are connected before the driver panel is filled.
        connectSockets(travel)
        requireView().findViewById<AppCompatTextView>(R.id.txtDriverLegend).text = getString(R.string.main_travel_label, driverData.name)

        // The driver photo is cross-faded in, centre-cropped and then cut to a circle.
        Glide.with(this).load(driverData.photoUrl).transition(DrawableTransitionOptions.withCrossFade())
            .apply(
                RequestOptions().centerCrop().apply(
                    RequestOptions().circleCrop()
                )
            ).into(requireView().findViewById<AppCompatImageView>(R.id.imgDriver))
        requireView().findViewById<AppCompatTextView>(R.id.txtDriverStars).text = driverData.stars.toString()
        requireView().findViewById<AppCompatTextView>(R.id.txtLicensePlate).text = driverData.plaque
        requireView().findViewById<AppCompatTextView>(R.id.txtDriverName).text = driverData.name
        requireView().findViewById<AppCompatTextView>(R.id.txtTravelDestination).text = travel.originAddress
        // The arrival label starts at a fixed 5 minutes until a route result replaces it.
        setPendingMinutes(5)

        requireView().findViewById<AppCompatImageView>(R.id.imgDriver).setOnClickListener {
            // The driver's data goes to DriverActivity as a parcelable under the key "DRIVER".
            requireActivity().openActivity(DriverActivity::class.java, bundle = Bundle().apply { putParcelable("DRIVER", driverData) })
        }

        // Logs the call with the travel uuid, both phone numbers and the travel position, using
        // 0.0 for missing coordinates, before opening the dialer.
        requireView().findViewById<AppCompatTextView>(R.id.txtCallTelephone).setOnClickListener { _ ->
            AnalyticsHelper.Events.callDriver(
                travel.uuid,
                globals.telephone,
                driverData.telephone,
                Location("location").apply {
                    latitude = travel.latitude ?: 0.0
                    longitude = travel.longitude ?: 0.0
                },
                requireContext()
            )
            // ACTION_DIAL only fills the dialer with the number, so no call permission is needed
            // and the rider still has to place the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${driverData.telephone}"))
            startActivity(intent)
        }

        setMode(TRAVEL)
    }

    /**
     * Muestra en pantalla los minutos de llegada del chofer
     * @param time minutos pendientes; 0 indica que el chofer ya está listo
     */
    internal fun setPendingMinutes(time: Int? = 0) {
        val txtTravelTime = requireView().findViewById<AppCompatTextView>(R.id.txtTravelTime)
        // Zero shows the ready label; any other value, including null, is formatted into the
        // minutes label, so 7 becomes that label with 7 in it.
        if (time == 0) {
            txtTravelTime?.text = getString(R.string.main_travel_ready_label)
        } else {
            txtTravelTime?.text = String.format(getString(R.string.main_travel_min_label), time)
        }
    }

    private fun setOnTravelView(travel: DataTravel, driverData: DriverData) {
        // Same driver panel as setTravelView, but for a trip already under way: no call button,
        // arrival time or cancel action.
        connectSockets(travel)
        requireView().findViewById<AppCompatTextView>(R.id.txtDriverLegend).text = getString(R.string.main_travel_on_travel_label)
        requireView().findViewById<AppCompatTextView>(R.id.txtDriverName).text = driverData.name
        requireView().findViewById<AppCompatTextView>(R.id.txtDriverName).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.txtCallTelephone).visibility = View.GONE
        Glide.with(this).load(driverData.photoUrl).transition(DrawableTransitionOptions.withCrossFade())
            .apply(
                RequestOptions().centerCrop().apply(
                    RequestOptions().circleCrop()
                )
            ).into(requireView().findViewById<AppCompatImageView>(R.id.imgDriver))
        requireView().findViewById<AppCompatTextView>(R.id.txtDriverStars).text = driverData.stars.toString()
        requireView().findViewById<AppCompatTextView>(R.id.txtLicensePlate).text = driverData.plaque
        requireView().findViewById<AppCompatTextView>(R.id.txtTravelDestination).text = travel.originAddress
        // The time and cancel views hidden here come back when setMode(MAIN) runs.
        requireView().findViewById<AppCompatTextView>(R.id.txtTravelTime).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.txtCancelTravel).visibility = View.GONE
        // The time label shows the promo message, or the default service notice when it is blank.
        requireView().findViewById<AppCompatTextView>(R.id.txtTravelTimeLabel).text = if (globals.promoMessage.isBlank()) {
            getString(R.string.main_on_travel_service_notice)
        } else {
            globals.promoMessage
        }

        requireView().findViewById<AppCompatTextView>(R.id.txtCallTelephone).setOnClickListener { _ ->
            AnalyticsHelper.Events.callDriver(
                travel.uuid,
                globals.telephone,
                driverData.telephone,
                Location("location").apply {
                    latitude = travel.latitude ?: 0.0
                    longitude = travel.longitude ?: 0.0
                },
                requireContext()
            )
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${driverData.telephone}"))
            startActivity(intent)
        }

        requireView().findViewById<AppCompatImageView>(R.id.imgDriver).setOnClickListener {
            requireActivity().openActivity(DriverActivity::class.java, bundle = Bundle().apply { putParcelable("DRIVER", driverData) })
        }

        setMode(TRAVEL)
    }

    /**
     * Sets the map's mode
     * @param mode Represents the current app state
     */
    private fun setMode(@Mode mode: Int, @LocationType locationType: Int = NONE) {
        // Both fields are replaced on every call; locationType defaults to NONE when not passed.
        this.mode = mode
        this.locationType = locationType
        when (mode) {
            // Each branch shows or hides the action bar and the same six containers; MAIN shows
            // the map and request form and hides the top form, lists and trip panel.
            MAIN -> {
                (activity as AppCompatActivity).run {
                    supportActionBar?.show()
                }
                requireView().findViewById<LinearLayout>(R.id.topFormWrapper).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.mapWrapper).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.destinationsRecyclerView).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.travelWrapper).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomFormWrapper).visibility = View.VISIBLE

                // The request button needs a complete origin here and the map wrapper's own
                // completeness check.
                requireView().findViewById<AppCompatButton>(R.id.btnArre).isEnabled = isComplete() && googleMapX?.isComplete() == true

                // Restores the time and cancel views and the label text that setOnTravelView
                // changed.
                requireView().findViewById<AppCompatTextView>(R.id.txtTravelTime).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.txtCancelTravel).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.txtTravelTimeLabel).text = getString(R.string.main_travel_travel_time)

                // Closes the soft keyboard when returning to the main view.
                CommonUtils.hideKeyboard(context, requireView())
            }
            // The list replaces the map only when it already has items; otherwise the observer in
            // setObservers shows it once data arrives.
            RECENT_DESTINATIONS -> {
                (activity as AppCompatActivity).run {
                    supportActionBar?.hide()
                }
                requireView().findViewById<LinearLayout>(R.id.topFormWrapper).visibility = View.VISIBLE
                if (destinationsAdapter.itemCount > 0) {
                    requireView().findViewById<LinearLayout>(R.id.mapWrapper).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.destinationsRecyclerView).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.mapWrapper).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.destinationsRecyclerView).visibility = View.GONE
                }
                requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.travelWrapper).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomFormWrapper).visibility = View.GONE
            }
            // The map stays visible so a tap can place the marker for the active locationType.
            SELECT_LOCATION -> {
                (activity as AppCompatActivity).run {
                    supportActionBar?.hide()
                }
                requireView().findViewById<LinearLayout>(R.id.topFormWrapper).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.mapWrapper).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.destinationsRecyclerView).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.travelWrapper).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomFormWrapper).visibility = View.GONE

                requireView().findViewById<AppCompatButton>(R.id.btnArre).isEnabled = isComplete() && googleMapX?.isComplete() == true

            }
            // The places list stays hidden until getNearbyPlaces has non-empty results to show.
            SEARCH -> {
                (activity as AppCompatActivity).run {
                    supportActionBar?.hide()
                }
                requireView().findViewById<LinearLayout>(R.id.topFormWrapper).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.mapWrapper).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.destinationsRecyclerView).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.travelWrapper).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomFormWrapper).visibility = View.GONE

                // Keeps typing focus in the origin field while its search runs.
                if (this.locationType == ORIGIN) {
                    requireView().findViewById<AppCompatEditText>(R.id.eTxtOrigin).requestFocus()
                }
            }
            // Shows the same containers as SEARCH, without moving focus.
            MAP -> {
                (activity as AppCompatActivity).run {
                    supportActionBar?.hide()
                }
                requireView().findViewById<LinearLayout>(R.id.topFormWrapper).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.mapWrapper).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.destinationsRecyclerView).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.travelWrapper).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomFormWrapper).visibility = View.GONE
            }
            // The trip panel replaces the request form, and the action bar comes back.
            TRAVEL -> {
                (activity as AppCompatActivity).run {
                    supportActionBar?.show()
                }
                requireView().findViewById<LinearLayout>(R.id.topFormWrapper).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.mapWrapper).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.destinationsRecyclerView).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.travelWrapper).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.bottomFormWrapper).visibility = View.GONE
            }
        }
    }

    private fun showCancelDialog(travel: DataTravel) {
        val cancelDialog = CancelTravelDialog().apply {
            // Only the positive answer cancels the travel.
            setDialogListener(onPositive = { cancelTravel(travel) })
        }
        cancelDialog.show(requireFragmentManager(), "CancelTravel")
    }

    /**
     * Lightweight reasons list dialog to cancel a travel request
     * @param uuidTravel a travel's request identification
     */
    internal fun showCancelOptions(uuidTravel: String) {
        // CancelOptionSelectedHandler gets the dialog, this fragment and the travel uuid so the
        // chosen reason can be tied to the cancelled trip.
        MultiOptionDialog.newInstance(
            getString(R.string.cancel_option_title),
            getString(R.string.cancel_option_action),
            0).apply {
            setDialogListener(CancelOptionSelectedHandler(this, this@MainFragment, uuidTravel))
        }.show(requireFragmentManager(), "CancelOptions")
    }

    /**
     * Lightweight options list dialog about the driver
     */
    private fun showDriverOptions() {
        MultiOptionDialog.newInstance(
            getString(R.string.driver_option_title),
            getString(R.string.driver_option_action),
            1).apply {
            // The listener given here does nothing with the selected option.
            setDialogListener { }
        }.show(requireFragmentManager(), "DriverOptions")
    }

    private fun isComplete(): Boolean {
        // Only the origin counts here, and 0.0 is treated as unset: an origin of (19.4, 0.0) is
        // incomplete, while destination readiness is left to googleMapX.isComplete.
        return googleMapX?.originLatitude != null && googleMapX?.originLatitude != 0.0
                && googleMapX?.originLongitude != null && googleMapX?.originLongitude != 0.0
    }

    internal fun restart() {
        // Clears the origin label and shows the share and cancel actions that a shared-travel view
        // may have hidden.
        requireView().findViewById<AppCompatTextView>(R.id.txtOrigin).text = ""

        routeType = NONE
        requireView().findViewById<AppCompatTextView>(R.id.txtShareTravel).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.txtCancelTravel).visibility = View.VISIBLE

        // The map wrapper's state is reset before MAIN is shown, so the request button is computed
        // from the cleared coordinates.
        googleMapX?.restart()
        setMode(MAIN)

        // The rider's position is fetched again so a new origin is filled in.
        focusLastKnownLocation()
        // Both sockets are disconnected and nulled, so the next connectSockets builds new ones
        // with fresh listeners.
        receiveChannel?.disconnect()
        senderChannel?.disconnect()
        receiveChannel = null
        senderChannel = null
    }

    /**
     * Gets the location's human readable string
     * @param location the current location from [GoogleMap]
     */
    internal fun initAddressIntent(location: Location) {
        // The receiver's Handler is created on the calling thread, here the main thread, so
        // results can touch views; the extra keys must match the ones FetchAddressIntentService
        // reads.
        Intent(requireContext(), FetchAddressIntentService::class.java).also { intent ->
            intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", AddressResultReceiver(Handler()))
            intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location)
            requireActivity().startService(intent)
        }
    }

    /**
     * Inner so the result can update the fragment's mode-dependent fields and views.
     */
    inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // Only result code 0 is handled; any other code is ignored.
            if (resultCode == 0) {
                // A missing result string becomes empty text.
                val addressOutput = resultData?.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY") ?: ""
                // In MAIN any lookup fills the origin, as after startup; otherwise the active
                // locationType decides, and DESTINATION only updates the map wrapper's
                // destination.
                if (mode == MAIN || locationType == ORIGIN) {
                    triggered = true
                    requireView().findViewById<AppCompatEditText>(R.id.eTxtOrigin).setText(addressOutput)
                    requireView().findViewById<AppCompatTextView>(R.id.txtOrigin).text = addressOutput
                    googleMapX?.setOriginCoordinates(addressOutput)
                } else if (locationType == DESTINATION) {
                    triggered = true
                    googleMapX?.setDestinationCoordinates(addressOutput)
                }

                // The request button is recomputed because either end may have just been
                // completed.
                requireView().findViewById<AppCompatButton>(R.id.btnArre).isEnabled =
                    isComplete() && googleMapX?.isComplete() == true

                // Only a lookup made while picking on the map redraws the origin-to-destination
                // route.
                if (mode == SELECT_LOCATION) {
                    getRoute(ORIGIN_TO_DESTINATION)
                }
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The wrapper is created here, so every earlier safe call on googleMapX was a no-op.
        googleMapX = GoogleMapX(requireContext(), googleMap)
        googleMapX?.googleMap?.setOnMapClickListener {
            // Taps edit the trip only in SELECT_LOCATION: the marker for the active end moves and
            // its address is looked up.
            if (mode == SELECT_LOCATION) {
                val location = toLocation(it.latitude, it.longitude)
                if (locationType == ORIGIN) {
                    googleMapX?.addOriginMarker(location)
                } else if (locationType == DESTINATION) {
                    googleMapX?.addDestinationMarker(location)

                }
                initAddressIntent(location)
            }
        }
        // The map toolbar and zoom buttons are turned off.
        googleMapX?.googleMap?.uiSettings?.isMapToolbarEnabled = false

        googleMapX?.googleMap?.uiSettings?.isZoomControlsEnabled = false

        // Permissions are requested only now so the granted callback can move the camera of a
        // ready map.
        requestPermissions()
    }

    private fun listenerSenderChannel() {
        ArreLog.i(TAG, "Init senderChannel listeners")

        // A connect only logs; a disconnect calls connect() again, which is why onDestroyView
        // removes listeners first.
        senderChannel?.on(Socket.EVENT_CONNECT) {
            ArreLog.i(TAG, ">>>>> Socket 'senderChannel' : ${senderChannel?.connected()}")
        }?.on(Socket.EVENT_DISCONNECT) { _ ->
            ArreLog.i(TAG, ">>>>> Socket 'senderChannel' EVENT_DISCONNECT : ${senderChannel?.connected()}")
            senderChannel?.connect()
        }?.on(SocketEvent.ON_EVENT_TRAVEL_UPDATE, Emitter.Listener { })
    }

    private fun listenerReceiveChannel(guest: Boolean = false) {
        ArreLog.i(TAG, "Init receiveChannel listeners")

        // Same reconnect-on-disconnect behaviour as the sender channel.
        receiveChannel?.on(Socket.EVENT_CONNECT) {
            ArreLog.i(TAG, ">>>>> Socket 'receiveChannel' EVENT_CONNECT : ${receiveChannel?.connected()}")
        }?.on(Socket.EVENT_DISCONNECT) { _ ->
            ArreLog.i(TAG, ">>>>> Socket 'receiveChannel' EVENT_DISCONNECT : ${receiveChannel?.connected()}")
            receiveChannel?.connect()
        }?.on(SocketEvent.ON_EVENT_TRAVEL_INFO_UPDATE) {
            ArreLog.i(TAG, ">>>>> Socket 'receiveChannel' ON_EVENT_TRAVEL_INFO_UPDATE : ${receiveChannel?.connected()}")
            // Calls connect() again on every info update.
            receiveChannel?.connect()
            // Expects an object holding "data" with "data_travel", "driver_data" and "uuid"
            // entries; the two nested entries are mapped with Gson into the push event types.
            val dataPrivate = it.first() as? JSONObject
            dataPrivate?.let {
                val builder = Gson()
                val data = it.get("data") as JSONObject
                val dataTravelObject = data.get("data_travel").toString()
                val driverDataObject = data.get("driver_data").toString()
                val dataTravel = builder.fromJson(dataTravelObject, DataTravel::class.java)
                val driverData = builder.fromJson(driverDataObject, DriverData::class.java)
                val uuid = data.get("uuid").toString()
                // Called directly on the socket's thread; onMessageEvent moves its work to the UI
                // thread.
                this.onMessageEvent(ClientPushEvent(uuid, dataTravel, driverData))
            }
        }?.on(SocketEvent.ON_EVENT_TRAVEL_UPDATE) { args ->
            ArreLog.i(TAG, ">>>>> Socket 'receiveChannel' travel/update guest=$guest")
            // Position updates go through EventBus so the @Subscribe handler runs them on the main
            // thread; guest only changes the log line.
            val update = args.firstOrNull() as? JSONObject
            update?.let {
                EventBus.getDefault().post(Gson().fromJson(it.toString(), TravelUpdateLocationEvent::class.java))
            }
        }
    }

    private fun initReceiveChannel(uuid: String?) {
        ArreLog.i(TAG, "Init private socket")

        // A null or empty uuid leaves any existing receive channel as it is.
        if (!uuid.isNullOrEmpty()) {
            // The previous channel is disconnected before a new one replaces it.
            receiveChannel?.disconnect()
            receiveChannel = null
            try {
                // The server address comes from the "arre.socket.url" system property, with a
                // built-in default, and the namespace is "/" plus the travel uuid.
                val socket: Socket? = IO.socket(System.getProperty("arre.socket.url", "http://arre.example:3000/")).io()?.socket("/" + uuid)
                socket?.let {
                    // Wraps the socket's manager together with the same namespace.
                    receiveChannel = ReceiveSocket(socket.io(), "/" + uuid, null)
                }
            } catch (e: URISyntaxException) {
                // A malformed address leaves the channel null; the error is printed and logged.
                println("Errror $e")
                ArreLog.e(TAG, "Error init private socket", e)
            }
        }
    }

    private fun initSenderChannel() {
        ArreLog.i(TAG, "Init public socket")
        // The previous sender is disconnected and replaced with a new one on the root namespace.
        senderChannel?.disconnect()
        senderChannel = null
        try {
            senderChannel = SenderSocket(IO.socket(System.getProperty("arre.socket.url", "http://arre.example:3000/")).io(), "/", null)
        } catch (e: URISyntaxException) {
            println("Errror $e")
            ArreLog.e(TAG, "Error init public socket", e)
        }
    }

    private fun connectSockets(travel: DataTravel, guest: Boolean = false) {
        // Share and cancel listeners are rebound on every call, even when the sockets already
        // exist.
        setListenersWithTravel(travel)

        // Both channels are rebuilt if either is missing, and listeners are attached only then;
        // with a null or empty uuid the receive channel stays null, so every call rebuilds the
        // sender and its listeners.
        if (receiveChannel == null || senderChannel == null) {
            initReceiveChannel(travel.uuid)
            initSenderChannel()
            //solo se configuran los listeners cuando se crean los sockets
            listenerReceiveChannel(guest)
            listenerSenderChannel()
        }
        // Connects only channels that are not already connected, so repeated calls do not
        // reconnect live sockets.
        receiveChannel?.let { if (!it.connected()) it.connect() }
        senderChannel?.let { if (!it.connected()) it.connect() }
    }
}

/*
 * Wraps a possibly null GoogleMap and keeps origin, destination and driver markers, a travel route
 * and a driver route polyline, and a list of nearby-driver markers, together with the coordinates
 * and addresses behind them. Adding any of the three main markers first clears the nearby drivers
 * and the earlier marker of that kind. drawPolyline decodes route steps into the shared points
 * list, draws one of three route types and puts markers at its ends; updateDefaultCamera then fits
 * the camera to the markers, the travel route and those points. A latitude or longitude of 0.0
 * counts as unset, and restart clears the map and resets all of this state.
 */
package com.solnodor.app.ui.widgets

import android.content.Context
import android.graphics.Color
import android.location.Location
import com.solnodor.app.domain.entities.Driver
import com.solnodor.app.domain.entities.Travel
import com.solnodor.app.domain.entities.TravelData
import com.solnodor.app.domain.entities.maps.Routes
import com.solnodor.app.domain.entities.maps.Steps
import com.solnodor.app.extensions.addDestinationMarker
import com.solnodor.app.extensions.addDriverMarker
import com.solnodor.app.extensions.addOriginMarker
import com.solnodor.app.extensions.dpToPx
import com.solnodor.app.utils.helpers.ArreLog
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil

/**
 * Every drawing call goes through googleMap with a safe call, so with a null map the stored
 * coordinates still change but nothing is drawn.
 */
class GoogleMapX(private val context: Context, val googleMap: GoogleMap?) {
    private var driverMarker: Marker? = null
    private var originMarker: Marker? = null
    private var destinationMarker: Marker? = null

    private var travelRoute: Polyline? = null
    private var driverRoute: Polyline? = null

    /**
     * Markers of nearby drivers. Each addNearbyDrivers call replaces them, and adding an origin,
     * destination or driver marker clears them.
     */
    private var drivers: ArrayList<Marker> = arrayListOf()

    /**
     * A coordinate of 0.0 means unset here. isComplete and updateDefaultCamera only treat a place
     * as known when both of its values are nonzero.
     */
    var originLatitude: Double = 0.0
    var originLongitude: Double = 0.0
    var originAddress: String = ""

    var destinationLatitude: Double = 0.0
    var destinationLongitude: Double = 0.0
    var destinationAddress: String = ""

    var driverLatitude: Double = 0.0
    var driverLongitude: Double = 0.0

    /**
     * The defaults read the stored fields, so a call with no arguments redraws at the saved
     * position, as route type 2 does. With updateOriginCoordinates false, the marker moves but the
     * stored coordinates stay as they were.
     */
    fun addOriginMarker(
        latitude: Double = this.originLatitude,
        longitude: Double = this.originLongitude,
        updateOriginCoordinates: Boolean = false
    ) {
        deleteNearbyDrivers()
        originMarker?.remove()
        // Only latitude and longitude are passed, so the stored address keeps its current value.
        if (updateOriginCoordinates) setOriginCoordinates(latitude = latitude, longitude = longitude)
        this.originMarker =
            this.googleMap?.addOriginMarker(context = this.context, latitude = latitude, longitude = longitude)
    }

    /**
     * Unlike the other overload, this one always stores the coordinates and also centres the
     * camera there at zoom 17.
     */
    fun addOriginMarker(location: Location) {
        deleteNearbyDrivers()
        originMarker?.remove()
        setOriginCoordinates(latitude = location.latitude, longitude = location.longitude)
        this.originMarker =
            this.googleMap?.addOriginMarker(context = this.context, location = location)
        updateCamera(LatLng(location.latitude, location.longitude))
    }

    fun setOriginCoordinates(
        address: String = this.originAddress,
        latitude: Double = this.originLatitude,
        longitude: Double = this.originLongitude
    ) {
        this.originAddress = address
        this.originLatitude = latitude
        this.originLongitude = longitude
    }

    /**
     * Works like addOriginMarker: the defaults use the stored destination, and the stored values
     * change only when the flag is true.
     */
    fun addDestinationMarker(
        latitude: Double = this.destinationLatitude,
        longitude: Double = this.destinationLongitude,
        updateDestinationCoordinates: Boolean = false
    ) {
        deleteNearbyDrivers()
        destinationMarker?.remove()
        if (updateDestinationCoordinates) setDestinationCoordinates(latitude = latitude, longitude = longitude)
        this.destinationMarker =
            this.googleMap?.addDestinationMarker(context = this.context, latitude = latitude, longitude = longitude)
    }

    fun addDestinationMarker(location: Location) {
        deleteNearbyDrivers()
        destinationMarker?.remove()
        setDestinationCoordinates(latitude = location.latitude, longitude = location.longitude)
        this.destinationMarker =
            this.googleMap?.addDestinationMarker(context = this.context, location = location)
    }

    fun setDestinationCoordinates(
        address: String = this.destinationAddress,
        latitude: Double = this.destinationLatitude,
        longitude: Double = this.destinationLongitude
    ) {
        this.destinationAddress = address
        this.destinationLatitude = latitude
        this.destinationLongitude = longitude
    }

    /**
     * Unlike origin and destination, the driver coordinates are always stored, so a later call
     * with no arguments redraws at this spot.
     */
    fun addDriverMarker(
        latitude: Double = this.driverLatitude,
        longitude: Double = this.driverLongitude
    ) {
        deleteNearbyDrivers()
        driverMarker?.remove()
        setDriverCoordinates(latitude = latitude, longitude = longitude)
        this.driverMarker =
            this.googleMap?.addDriverMarker(context = this.context, latitude = latitude, longitude = longitude)
    }

    fun setDriverCoordinates(
        latitude: Double = this.driverLatitude,
        longitude: Double = this.driverLongitude
    ) {
        this.driverLatitude = latitude
        this.driverLongitude = longitude
    }

    /**
     * The old nearby markers are removed even when the map is null; in that case no new ones are
     * added.
     */
    fun addNearbyDrivers(drivers: List<Driver>) {
        deleteNearbyDrivers()
        this.googleMap?.let { map ->
            drivers.forEach {
               this.drivers.add(map.addDriverMarker(context = context, latitude = it.latitude, longitude = it.longitude))
            }
        }
    }

    fun deleteNearbyDrivers() {
        this.drivers.forEach { it.remove() }
        drivers.clear()
    }

    /**
     * Holds the route decoded by the latest drawPolyline call that got past the null-map check.
     * updateDefaultCamera reads it, and restart clears it.
     */
    private val points: ArrayList<LatLng> = arrayListOf()

    /**
     * Uses bounds with 8dp padding when at least two places are known, and otherwise zooms to the
     * origin at 17. A place counts as known even if its marker is null.
     */
    fun updateDefaultCamera() {
        val latlngbound = LatLngBounds.Builder()
        var knownPlaces = 0

        // knownPlaces counts how many of origin, destination and driver have both coordinates nonzero.
        if (originLatitude != 0.0 && originLongitude != 0.0) {
            this.originMarker?.let { latlngbound.include(it.position) }
            knownPlaces += 1
        }
        if (destinationLatitude != 0.0 && destinationLongitude != 0.0) {
            this.destinationMarker?.let { latlngbound.include(it.position) }
            knownPlaces += 1
        }
        if (driverLatitude != 0.0 && driverLongitude != 0.0) {
            this.driverMarker?.let { latlngbound.include(it.position) }
            knownPlaces += 1
        }

        this.travelRoute?.points?.forEach {
            latlngbound.include(it)
        }

        /** Dummy extra bounds for adjusting camera zoom-level **/
        val lat1 = originLatitude - (originLatitude - driverLatitude)
        val lng1 = originLongitude - (originLongitude - driverLongitude)
        val lat2 = driverLatitude + (originLatitude - driverLatitude)
        val lng2 = driverLongitude + (originLongitude - driverLongitude)
        val fakeOrigin = LatLng(lat1, lng1)
        val fakeDestination = LatLng(lat2, lng2)
        // These points are added only when both the origin and the driver coordinates are set.
        if (isComplete() && driverLatitude != 0.0 && driverLongitude != 0.0) {
            latlngbound.include(fakeOrigin)
            latlngbound.include(fakeDestination)
        }

        // points still holds the route decoded by the last drawPolyline call since restart.
        points.forEach {
            latlngbound.include(it)
        }

        ArreLog.d("builder", "$knownPlaces")
        // For example, with origin and destination set and no driver, knownPlaces is 2 and the
        // bounds are used. With only the origin set it is 1, so the camera zooms to the origin.
        // With nothing set, the camera goes to 0,0.
        if (knownPlaces >= 2) {
            val zoom: CameraUpdate = CameraUpdateFactory.newLatLngBounds(latlngbound.build(), 8.dpToPx(context))
            this.googleMap?.animateCamera(zoom)
        } else {
            updateCamera(LatLng(originLatitude, originLongitude))
        }
    }

    fun updateCamera(latlng: LatLng, zoom: Float = 17f) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, zoom)
        this.googleMap?.animateCamera(cameraUpdate)
    }

    /**
     * Returns the duration in whole minutes of the last leg, using integer division (125 s gives
     * 2). It returns null when the map is null or the routes have no legs.
     */
    fun drawPolyline(routes: List<Routes>, routeType: Int): Int? {
        // Runs before the null-map check, so old routes for this type are dealt with first.
        deleteOldRoute(routeType)
        if (this.googleMap == null) {
            return null
        }

        var minutes: Int? = null
        // Cleared here so that each call replaces the points and does not add to them. Every
        // route, leg and step is joined in order into one list.
        points.clear()
        routes.forEach { route ->
            route.legs.forEach { leg ->
                minutes = leg.duration.value / 60
                leg.steps.forEach { step: Steps ->
                    points.addAll(PolyUtil.decode(step.polyline.points))
                }
            }
        }

        // Types 0 and 1 read points[0], so they stop here when nothing was decoded. Type 2 does
        // not use points and goes on. Any other type draws nothing.
        if (points.isEmpty() && routeType != 2) {
            return minutes
        }

        when (routeType) {
            // Travel route: the origin marker goes at the first point and the destination at the
            // last. The stored coordinates stay unchanged, and the marker calls also clear the
            // nearby drivers.
            0 -> {
                driverMarker?.remove()
                travelRoute =
                    googleMap.addPolyline(PolylineOptions().addAll(points).color(Color.RED).width(5F))
                addOriginMarker(points[0].latitude, points[0].longitude)
                addDestinationMarker(points[points.lastIndex].latitude, points[points.lastIndex].longitude)
            }
            // Driver route, from the driver (first point) to the origin (last point).
            // deleteOldRoute has already hidden the travel route, and addDriverMarker stores the
            // driver coordinates that type 2 later reuses.
            1 -> {
                destinationMarker?.remove()
                driverRoute =
                    googleMap.addPolyline(PolylineOptions().addAll(points).color(Color.RED).width(5F))
                addDriverMarker(points[0].latitude, points[0].longitude)
                addOriginMarker(points[points.lastIndex].latitude, points[points.lastIndex].longitude)
            }
            // Inside also, travelRoute still refers to the old polyline, because the assignment
            // happens only after also returns. The old one can only be copied because type 1 hid
            // it and did not remove it.
            2 -> {
                // Rebuilt from the previous travel route's points, which then is removed, and
                // markers are drawn at the stored coordinates.
                travelRoute = googleMap.addPolyline(
                    PolylineOptions()
                        .addAll(travelRoute?.points.orEmpty())
                        .color(Color.RED)
                        .width(5F)
                ).also { travelRoute?.remove() }
                travelRoute?.isVisible = true
                addOriginMarker()
                addDestinationMarker()
                addDriverMarker()
            }
        }
        return minutes
    }

    /**
     * Type 1 only hides the travel route, so its points stay available for type 2 to rebuild from.
     * Any other type value removes nothing.
     */
    private fun deleteOldRoute(routeType: Int) {
        when (routeType) {
            0 -> { this.travelRoute?.remove() }
            1 -> {
                this.travelRoute?.isVisible = false
                this.driverRoute?.remove()
            }
            2 -> { this.driverRoute?.remove() }
        }
    }

    fun getTravel(): Travel {
        return Travel(getTravelData())
    }

    /**
     * Only the origin and destination come from the map state; every other field is a fixed
     * constant.
     */
    private fun getTravelData(): TravelData {
        return TravelData(
            originLatitude = this.originLatitude,
            originLongitude = this.originLongitude,
            originAddress = this.originAddress,
            destinationLatitude = this.destinationLatitude,
            destinationLongitude = this.destinationLongitude,
            destinationAddress = this.destinationAddress,
            vehicleType = 3,
            minDistance = 0,
            maxDistance = 3,
            originAddressReference = null,
            statusId = 0,
            coupon = ""
        )
    }

    /**
     * Gives "latitude,longitude" using Kotlin's Double formatting, so unset coordinates read
     * "0.0,0.0".
     */
    fun getOriginCoordinates(): String {
        return "$originLatitude,$originLongitude"
    }

    fun getDestinationCoordinates(): String {
        return "$destinationLatitude,$destinationLongitude"
    }

    fun getDriverCoordinates(): String {
        return "$driverLatitude,$driverLongitude"
    }

    /**
     * Checks only the origin; the destination and driver do not affect the result.
     */
    fun isComplete(): Boolean {
        return originLatitude != 0.0 && originLongitude != 0.0
    }

    /**
     * GoogleMap.clear removes every marker and polyline from the map, so the references here are
     * just dropped and not removed one by one. The fields are reset even when the map is null.
     */
    fun restart() {
        googleMap?.clear()
        originMarker = null
        destinationMarker = null
        driverMarker = null
        drivers = arrayListOf()
        originAddress = ""
        originLatitude = 0.0
        originLongitude = 0.0
        destinationAddress = ""
        destinationLatitude = 0.0
        destinationLongitude= 0.0
        driverLatitude = 0.0
        driverLongitude = 0.0
        travelRoute = null
        driverRoute = null
        points.clear()
    }
}

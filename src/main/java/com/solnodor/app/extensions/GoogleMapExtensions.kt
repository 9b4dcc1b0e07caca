/*
 * Adds default map pins coloured by role: green for the origin, red for the destination and azure
 * for the driver. Every public helper ends in the private addMarker, which builds the
 * MarkerOptions from a latitude, a longitude and a hue; the Location forms only unpack their
 * coordinates.
 */
package com.solnodor.app.extensions

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Origin, destination and driver markers, told apart by their colour.
 */
fun GoogleMap.addOriginMarker(context: Context, latitude: Double, longitude: Double): Marker =
    addMarker(latitude, longitude, BitmapDescriptorFactory.HUE_GREEN)

fun GoogleMap.addOriginMarker(context: Context, location: Location): Marker =
    addOriginMarker(context, location.latitude, location.longitude)

fun GoogleMap.addDestinationMarker(context: Context, latitude: Double, longitude: Double): Marker =
    addMarker(latitude, longitude, BitmapDescriptorFactory.HUE_RED)

fun GoogleMap.addDestinationMarker(context: Context, location: Location): Marker =
    addDestinationMarker(context, location.latitude, location.longitude)

fun GoogleMap.addDriverMarker(context: Context, latitude: Double, longitude: Double): Marker =
    addMarker(latitude, longitude, BitmapDescriptorFactory.HUE_AZURE)

/**
 * The inner call resolves to GoogleMap's own addMarker(MarkerOptions), since this private overload
 * takes three numbers; the hue picks the colour of the default pin.
 */
private fun GoogleMap.addMarker(latitude: Double, longitude: Double, hue: Float): Marker =
    addMarker(
        MarkerOptions()
            .position(LatLng(latitude, longitude))
            .icon(BitmapDescriptorFactory.defaultMarker(hue))
    )

/*
 * Serves the app's main data needs by forwarding each call to the app's REST API, the maps API or
 * the local database. Authenticated requests carry a bearer header built from the token in
 * Globals, read fresh on every call, so nothing is cached between calls. Each network method
 * catches any Exception, logs its message under the class's simple name and returns null, so
 * callers cannot tell a failed request from an absent result. When the maps API or the database
 * was not supplied, the methods that use it return null or do nothing.
 */
package com.solnodor.app.data.repositories

import android.util.Log
import androidx.lifecycle.LiveData
import com.solnodor.app.data.database.ArreDatabase
import com.solnodor.app.data.network.ArreApi
import com.solnodor.app.data.network.GoogleMapsApi
import com.solnodor.app.domain.entities.CancelTravel
import com.solnodor.app.domain.entities.CancelTravelResponse
import com.solnodor.app.domain.entities.CurrentTravelDataResponse
import com.solnodor.app.domain.entities.PlaceRequest
import com.solnodor.app.domain.entities.Push
import com.solnodor.app.domain.entities.RecentDestination
import com.solnodor.app.domain.entities.RegisterPush
import com.solnodor.app.domain.entities.RegisterResponse
import com.solnodor.app.domain.entities.Travel
import com.solnodor.app.domain.entities.TravelResponse
import com.solnodor.app.domain.entities.base.BaseOption
import com.solnodor.app.domain.entities.maps.NearbyPlaceLatLngResponse
import com.solnodor.app.domain.entities.maps.NearbySearchResponse
import com.solnodor.app.domain.entities.maps.RouteResponse
import com.solnodor.app.domain.entities.requests.CancelTravelReasonData
import com.solnodor.app.domain.entities.requests.CancelTravelReasonRequest
import com.solnodor.app.domain.entities.requests.ValidateCouponRequest
import com.solnodor.app.domain.entities.responses.CancelTravelReasonResponse
import com.solnodor.app.domain.entities.responses.ValidateDataCouponResponses
import com.solnodor.app.domain.preferences.Globals
import com.solnodor.app.domain.repositories.MainRepository

/**
 * The maps API and the database default to null, so an instance built with only arreApi and
 * globals serves just the REST calls.
 */
class MainRepositoryImpl(
    private val arreApi: ArreApi,
    private val googleMapsApi: GoogleMapsApi? = null,
    private val database: ArreDatabase? = null,
    private val globals: Globals
) : MainRepository {

    /**
     * Picks the endpoint by login state: when isLoginActive is false the token goes to the generic
     * endpoint with no Authorization header, otherwise to the user endpoint with one.
     */
    override suspend fun registerPush(firebaseToken: String): RegisterResponse? {
        val loginActive = globals.isLoginActive
        return try {
            if (!loginActive) {
                arreApi.registerGenericPush(RegisterPush(Push(firebaseToken)))
            } else {
                // A stored token of "abc" gives the header "Bearer abc".
                val authorization = "Bearer ${globals.token}"
                arreApi.registerPush(authorization, RegisterPush(Push(firebaseToken)))
            }
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message)
            null
        }
    }

    override suspend fun getRoute(origin: String, destination: String, key: String): RouteResponse? {
        return try {
            // With no maps API supplied, the safe call yields null and no request is made; the key
            // is passed through unchanged.
            googleMapsApi?.getRoute(origin, destination, key)
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message)
            null
        }
    }

    override suspend fun getNearbyPlaces(
        query: String?,
        latitude: Double?,
        longitude: Double?
    ): NearbySearchResponse? {
        // A missing coordinate returns null before any request is built, so PlaceRequest always
        // gets both values, while the query itself may still be null.
        if (latitude == null) return null
        if (longitude == null) return null

        return try {
            val authorization = "Bearer ${globals.token}"
            arreApi.getNearbyPlaces(authorization, PlaceRequest(query, latitude, longitude))
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message)
            null
        }
    }

    override suspend fun getPlaceLocation(placeId: String): NearbyPlaceLatLngResponse? {
        return try {
            val authorization = "Bearer ${globals.token}"
            // The place id is sent as given, with no check that it is empty.
            arreApi.getPlaceLocation(authorization, placeId)
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message)
            null
        }
    }

    /**
     * Returns the DAO's LiveData directly, so observers see later inserts; it is null when no
     * database was supplied.
     */
    override suspend fun getRecentDestinations(): LiveData<List<RecentDestination>>? =
        database?.recentDestinationsDao()?.getAll()

    override suspend fun saveRecentDestination(destination: RecentDestination) {
        // Without a database the destination is dropped silently, with no error.
        database?.recentDestinationsDao()?.insert(destination)
    }

    override suspend fun requestTravel(travel: Travel): TravelResponse? {
        // Returning inside try and falling through to the final return null gives the same result
        // as the try-expression form above.
        try {
            val authorization = "Bearer ${globals.token}"
            return arreApi.requestTravel(authorization, travel)
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message)
        }
        return null
    }

    override suspend fun cancelTravel(travel: CancelTravel): CancelTravelResponse? {
        try {
            val authorization = "Bearer ${globals.token}"
            return arreApi.cancelTravel(authorization, travel)
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message)
        }
        return null
    }

    override suspend fun cancelTravelReason(uuid: String, reason: BaseOption): CancelTravelReasonResponse? {
        try {
            val authorization = "Bearer ${globals.token}"
            return arreApi.cancelTravelReason(
                authorization,
                CancelTravelReasonRequest(CancelTravelReasonData(uuid, reason.id))
            )
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message)
        }
        return null
    }

    override suspend fun currentTravel(): CurrentTravelDataResponse? {
        try {
            val authorization = "Bearer ${globals.token}"
            return arreApi.currentTravel(authorization)
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message)
        }
        return null
    }

    override suspend fun sharedTravel(accessCode: String): CurrentTravelDataResponse? {
        try {
            val authorization = "Bearer ${globals.token}"
            // Loads a travel by access code into the same response type that currentTravel
            // returns.
            return arreApi.sharedTravel(authorization, accessCode)
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message)
        }
        return null
    }

    override suspend fun coupon(
        code: String,
        latitude: Double,
        longitude: Double
    ): ValidateDataCouponResponses? {
        try {
            val authorization = "Bearer ${globals.token}"
            // The coordinates are sent together with the coupon code in one request body.
            return arreApi.coupon(authorization, ValidateCouponRequest(code, latitude, longitude))
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message)
        }
        return null
    }
}

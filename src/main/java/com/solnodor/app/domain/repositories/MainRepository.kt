/*
 * Declares the suspending operations behind the trip flow: place search and lookup, routing,
 * requesting, following and cancelling a trip, coupons, recent destinations and push registration.
 * Most calls return nullable responses, so callers have to handle a null result.
 * getRecentDestinations yields LiveData for callers to observe rather than a one-off list, and
 * saveRecentDestination returns nothing.
 */
package com.solnodor.app.domain.repositories

import androidx.lifecycle.LiveData
import com.solnodor.app.domain.entities.CancelTravel
import com.solnodor.app.domain.entities.CancelTravelResponse
import com.solnodor.app.domain.entities.CurrentTravelDataResponse
import com.solnodor.app.domain.entities.RecentDestination
import com.solnodor.app.domain.entities.RegisterResponse
import com.solnodor.app.domain.entities.Travel
import com.solnodor.app.domain.entities.TravelResponse
import com.solnodor.app.domain.entities.base.BaseOption
import com.solnodor.app.domain.entities.maps.NearbyPlaceLatLngResponse
import com.solnodor.app.domain.entities.maps.NearbySearchResponse
import com.solnodor.app.domain.entities.maps.RouteResponse
import com.solnodor.app.domain.entities.responses.CancelTravelReasonResponse
import com.solnodor.app.domain.entities.responses.ValidateDataCouponResponses

interface MainRepository {
    /**
     * The query and both coordinates are nullable, so a search can be issued without text or
     * without a position.
     */
    suspend fun getNearbyPlaces(query: String?, latitude: Double?, longitude: Double?): NearbySearchResponse?
    suspend fun getRoute(origin: String, destination: String, key: String): RouteResponse?
    suspend fun requestTravel(travel: Travel): TravelResponse?
    /**
     * sharedTravel looks up a trip by its access code, while currentTravel takes none.
     */
    suspend fun sharedTravel(accessCode: String): CurrentTravelDataResponse?
    suspend fun currentTravel(): CurrentTravelDataResponse?
    suspend fun cancelTravel(travel: CancelTravel): CancelTravelResponse?
    suspend fun getRecentDestinations(): LiveData<List<RecentDestination>>?
    suspend fun saveRecentDestination(destination: RecentDestination)
    /**
     * Unlike getNearbyPlaces, coupon requires both coordinates, so callers need a known position
     * before validating a code.
     */
    suspend fun coupon(code: String, latitude: Double, longitude: Double): ValidateDataCouponResponses?
    suspend fun cancelTravelReason(uuid: String, reason: BaseOption): CancelTravelReasonResponse?
    suspend fun getPlaceLocation(placeId: String): NearbyPlaceLatLngResponse?
    suspend fun registerPush(firebaseToken: String): RegisterResponse?
}

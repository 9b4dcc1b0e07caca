/*
 * Retrofit declaration of the Directions request: origin, destination and key go as query
 * parameters of a suspending GET that may answer null.
 */
package com.solnodor.app.data.network

import com.solnodor.app.domain.entities.maps.RouteResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleMapsApi {
    @GET("directions/json")
    suspend fun getRoute(
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("key") key: String
    ): RouteResponse?
}

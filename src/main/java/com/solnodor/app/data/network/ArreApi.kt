/*
 * Retrofit declaration of the backend endpoints for login and registration, push registration,
 * trip request, cancellation, history, current and shared trips, place search, token check, coupon
 * validation, password recovery, cancel reasons and driver rating. Each call is a suspend
 * function, so Retrofit runs it inside the caller's coroutine and throws HttpException on a
 * non-2xx reply. The Gson converter configured in ArreServices serializes the request bodies.
 * Authenticated calls take the whole Authorization header value from the caller.
 */
package com.solnodor.app.data.network

import com.solnodor.app.domain.entities.CancelTravel
import com.solnodor.app.domain.entities.CancelTravelResponse
import com.solnodor.app.domain.entities.CheckTokenDataResponse
import com.solnodor.app.domain.entities.CurrentTravelDataResponse
import com.solnodor.app.domain.entities.HistoryResponse
import com.solnodor.app.domain.entities.Login
import com.solnodor.app.domain.entities.LoginFBDataRequest
import com.solnodor.app.domain.entities.LoginResponse
import com.solnodor.app.domain.entities.PlaceRequest
import com.solnodor.app.domain.entities.Register
import com.solnodor.app.domain.entities.RegisterPush
import com.solnodor.app.domain.entities.RegisterResponse
import com.solnodor.app.domain.entities.Travel
import com.solnodor.app.domain.entities.TravelResponse
import com.solnodor.app.domain.entities.maps.NearbyPlaceLatLngResponse
import com.solnodor.app.domain.entities.maps.NearbySearchResponse
import com.solnodor.app.domain.entities.requests.CancelTravelReasonRequest
import com.solnodor.app.domain.entities.requests.RateDriverRequest
import com.solnodor.app.domain.entities.requests.RecoveryConfirmRequest
import com.solnodor.app.domain.entities.requests.RecoveryRequest
import com.solnodor.app.domain.entities.requests.ValidateCouponRequest
import com.solnodor.app.domain.entities.responses.BaseRecoveryResponse
import com.solnodor.app.domain.entities.responses.CancelTravelReasonResponse
import com.solnodor.app.domain.entities.responses.ValidateDataCouponResponses

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ArreApi {
    @Headers("Content-Type: application/json")
    @POST("v1/client/login")
    suspend fun login(@Body login: Login): LoginResponse?

    @Headers("Content-Type: application/json")
    @POST("v1/client/registrer")
    suspend fun register(@Body register: Register): RegisterResponse?

    @Headers("Content-Type: application/json")
    @POST("v1/client/android/registrer")
    suspend fun registerPush(
        @Header("Authorization") authorizationHeader: String,
        @Body registerPush: RegisterPush
    ): RegisterResponse

    /**
     * Unlike registerPush, this registration sends no Authorization header, so it can run before a
     * user is signed in.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/client/android/generic/registrer")
    suspend fun registerGenericPush(@Body registerPush: RegisterPush): RegisterResponse?

    @Headers("Content-Type: application/json")
    @POST("v1/client/registrer/fb")
    suspend fun registerFB(@Body login: LoginFBDataRequest): LoginResponse?

    @Headers("Content-Type: application/json")
    @POST("v1/client/login/fb")
    suspend fun loginFB(@Body login: LoginFBDataRequest): LoginResponse?

    @Headers("Content-Type: application/json")
    @POST("v1/client/travel/request")
    suspend fun requestTravel(
        @Header("Authorization") authorizationHeader: String,
        @Body travel: Travel
    ): TravelResponse?

    @Headers("Content-Type: application/json")
    @POST("v1/client/travel/cancel")
    suspend fun cancelTravel(
        @Header("Authorization") authorizationHeader: String,
        @Body travel: CancelTravel
    ): CancelTravelResponse?

    @GET("v1/client/travel/history")
    suspend fun getHistory(@Header("Authorization") authorizationHeader: String): HistoryResponse?

    @GET("v1/client/travel/current_travel")
    @Headers("Content-Type: application/json")
    suspend fun currentTravel(@Header("Authorization") authorizationHeader: String): CurrentTravelDataResponse?

    @GET("v1/guest/travel/{access_code}")
    @Headers("Content-Type: application/json")
    suspend fun sharedTravel(
        @Header("Authorization") authorizationHeader: String,
        @Path("access_code") accessCode: String
    ): CurrentTravelDataResponse?

    @POST("v1/place/find")
    suspend fun getNearbyPlaces(
        @Header("Authorization") authorizationHeader: String,
        @Body request: PlaceRequest
    ): NearbySearchResponse?

    @GET("v1/place/find/{place_id}")
    suspend fun getPlaceLocation(
        @Header("Authorization") authorizationHeader: String,
        @Path("place_id") placeId: String
    ): NearbyPlaceLatLngResponse?

    @GET("v1/client/check")
    @Headers("Content-Type: application/json")
    suspend fun check(@Header("Authorization") authorizationHeader: String): CheckTokenDataResponse?

    @Headers("Content-Type: application/json")
    @POST("v1/client/travel/validate/coupon")
    suspend fun coupon(
        @Header("Authorization") authorizationHeader: String,
        @Body request: ValidateCouponRequest
    ): ValidateDataCouponResponses?

    @Headers("Content-Type: application/json")
    @POST("v1/client/recovery")
    suspend fun recovery(@Body data: RecoveryRequest): BaseRecoveryResponse?

    @Headers("Content-Type: application/json")
    @POST("v1/client/confirm/recovery")
    suspend fun confirmRecovery(@Body data: RecoveryConfirmRequest): BaseRecoveryResponse?

    @Headers("Content-Type: application/json")
    @POST("v1/client/travel/cancel/reason")
    suspend fun cancelTravelReason(
        @Header("Authorization") authorizationHeader: String?,
        @Body travel: CancelTravelReasonRequest
    ): CancelTravelReasonResponse?

    @Headers("Content-Type: application/json")
    @POST("v1/client/driver/rate")
    suspend fun rateDriver(
        @Header("Authorization") authorizationHeader: String,
        @Body request: RateDriverRequest
    )

    /**
     * Compile-time constants, so callers can use them in when branches and the values are inlined
     * at each use.
     */
    companion object {
        const val ERROR = "error"

        const val SUCCESS = "ok"
    }
}

/*
 * Builds a Retrofit proxy for GoogleMapsApi in the same way as ArreServices, with Gson conversion
 * and an OkHttp logging interceptor. Because it is a getter, each read creates a new client and
 * proxy. The base URL comes from the "arre.maps.url" system property and falls back to the Maps
 * API root, which ends in "/" as Retrofit requires.
 */
package com.solnodor.app.data.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GoogleMapsServices {
    val instance: GoogleMapsApi
        get() {
            val logging = HttpLoggingInterceptor()
            logging.level = getLevel()
            val okHttpClient = OkHttpClient
                .Builder()
                .addInterceptor(logging)
                .build()
            val retrofit = Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("arre.maps.url", "https://maps.googleapis.com/maps/api/"))
                .client(okHttpClient)
                .build()
            return retrofit.create(GoogleMapsApi::class.java)
        }

    /**
     * NONE keeps the interceptor silent, so no request or response data is logged.
     */
    private fun getLevel(): HttpLoggingInterceptor.Level {
        return HttpLoggingInterceptor.Level.NONE
    }
}

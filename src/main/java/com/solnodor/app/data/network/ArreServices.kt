/*
 * Builds a Retrofit proxy for ArreApi that uses Gson conversion over an OkHttp client with a
 * logging interceptor. The getter runs on every read, so each access creates a new client,
 * Retrofit and proxy, and callers that want reuse must keep the result. The base URL comes from
 * the "arre.api.url" system property, with a fallback value, and must end in "/".
 */
package com.solnodor.app.data.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ArreServices {
    val instance: ArreApi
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
                .baseUrl(System.getProperty("arre.api.url", "http://backend.example:4000/api/"))
                .client(okHttpClient)
                .build()
            return retrofit.create(ArreApi::class.java)
        }

    /**
     * NONE makes the interceptor log nothing; a higher level would log request and response
     * details.
     */
    private fun getLevel(): HttpLoggingInterceptor.Level {
        return HttpLoggingInterceptor.Level.NONE
    }
}

/*
 * Builds the one OkHttp client and Retrofit service that the rest of the app uses to reach the
 * backend. init must run before service or httpClient is read, since both are lateinit and throw
 * until it has set them. The interceptor reads the token from SessionManager on each request, so a
 * login or logout takes effect without rebuilding the client.
 */
package com.example.receipttracker.api

import android.content.Context
import com.example.receipttracker.BuildConfig
import com.example.receipttracker.util.SessionManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The backend client; every request carries the stored session's bearer token. */
object ApiClient {
    lateinit var service: ApiService
        private set

    private lateinit var appContext: Context

    /** Shared with the image loader (CoilFactory) so that image requests are authorised too. */
    lateinit var httpClient: OkHttpClient
        private set

    fun init(context: Context) {
        // The application context is kept so that the long-lived interceptor holds no activity or
        // fragment.
        appContext = context.applicationContext
        httpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = SessionManager.getToken(appContext)
                val request = chain.request().newBuilder()
                // With no stored token, the request goes out unchanged and has no Authorization
                // header.
                if (token != null) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()
        service = Retrofit.Builder()
            .baseUrl(BuildConfig.API_BASE_URL)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * This relies on the base URL ending in a slash; for id 42 the URL ends in receipts/42/image.
     */
    fun imageUrl(receiptId: Long): String = "${BuildConfig.API_BASE_URL}receipts/$receiptId/image"
}

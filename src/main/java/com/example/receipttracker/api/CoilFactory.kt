package com.example.receipttracker.api

import android.content.Context
import coil.ImageLoader

/** One shared image loader whose requests go through ApiClient's authorised OkHttp client. */
object CoilFactory {
    private var loader: ImageLoader? = null

    fun get(context: Context): ImageLoader =
        loader ?: ImageLoader.Builder(context.applicationContext)
            .okHttpClient { ApiClient.httpClient }
            .build()
            .also { loader = it }
}

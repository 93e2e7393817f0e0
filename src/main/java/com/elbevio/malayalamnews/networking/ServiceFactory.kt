/*
 * Builds a Retrofit client for any API interface and base URL. It parses JSON with Gson and
 * returns RxJava 2 Observables.
 */
package com.elbevio.malayalamnews.networking

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceFactory {

    fun <T> createRetrofitService(clazz: Class<T>, baseUrl: String): T {
        // Every call builds a fresh Retrofit instance.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(clazz)
    }
}

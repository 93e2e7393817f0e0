/*
 * Retrofit interface that fetches one story by its entityID, wrapped in the same page shape as the
 * listings.
 */
package com.elbevio.malayalamnews.networking.apis

import com.elbevio.malayalamnews.models.SectionResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface GetNewsDetails {
    @GET("api/news")
    fun listNews(@Query("id") entityID: String): Observable<SectionResult>
}

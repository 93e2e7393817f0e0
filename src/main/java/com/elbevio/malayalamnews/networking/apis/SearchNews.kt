/*
 * Retrofit interface for free-text search, paged like the listings, with limit and page sent as
 * text.
 */
package com.elbevio.malayalamnews.networking.apis

import com.elbevio.malayalamnews.models.SectionResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchNews {
    @GET("api/search")
    fun getNews(@Query("text") text: String, @Query("limit") limit: String, @Query("page") page: String): Observable<SectionResult>
}

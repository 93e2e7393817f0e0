/*
 * Retrofit interface for the newest stories, fetched page by page, with the page number sent as
 * text.
 */
package com.elbevio.malayalamnews.networking.apis

import com.elbevio.malayalamnews.models.SectionResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface GetLatestNews {
    @GET("api/latest")
    fun listNews(@Query("page") page: String): Observable<SectionResult>
}

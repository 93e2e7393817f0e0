/*
 * Retrofit interface for the drawer menu: a single request with no parameters.
 */
package com.elbevio.malayalamnews.networking.apis

import com.elbevio.malayalamnews.models.ParentSectionResult
import io.reactivex.Observable
import retrofit2.http.GET

interface GetParentSections {
    @GET("api/sections")
    fun listSections(): Observable<ParentSectionResult>
}

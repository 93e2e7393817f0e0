package com.elbevio.malayalamnews.networking.apis

import com.elbevio.malayalamnews.models.TopStoriesResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface PostTopStories {
    /**
     * The body names the widgets wanted, separated by commas.
     */
    @POST("api/widgets")
    fun getTopStories(@Body widgets: RequestBody): Observable<TopStoriesResult>
}

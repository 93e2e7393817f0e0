package com.elbevio.malayalamnews.networking.apis

import com.elbevio.malayalamnews.models.WeatherResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface GetWeather {
    /**
     * 3-hourly entries from now on.
     */
    @GET("forecast")
    fun getWeatherTemp(@Query("lat") lat: String, @Query("lon") lon: String): Observable<WeatherResult>

    /**
     * One entry a day for seven days, today first.
     */
    @GET("forecast/daily")
    fun getWeatherForecast(@Query("lat") lat: String, @Query("lon") lon: String): Observable<WeatherResult>
}

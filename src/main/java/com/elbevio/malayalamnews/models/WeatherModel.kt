package com.elbevio.malayalamnews.models

import com.google.gson.annotations.SerializedName

/**
 * One forecast entry. Temperatures are in Kelvin; dt is in seconds since the epoch. 3-hourly
 * entries carry main and dateText, daily entries temp.
 */
class WeatherModel(
    val dt: Long,
    val main: Main?,
    val weather: List<Weather>?,
    val temp: Temp?,
    @SerializedName("dt_txt") val dateText: String?
) {
    class Main(val temp: Double)

    /**
     * id names the condition's icon file.
     */
    class Weather(val id: String?, val main: String?)

    class Temp(val max: Double)
}

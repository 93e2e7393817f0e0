/*
 * Gson target for the entries of either forecast endpoint.
 */
package com.elbevio.malayalamnews.models

class WeatherResult(val list: List<WeatherModel>?)

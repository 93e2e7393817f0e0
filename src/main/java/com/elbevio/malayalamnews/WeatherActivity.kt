/*
 * Shows current weather and a seven-day forecast for the device's location once a location fix
 * arrives. After a fix, location updates stop and getWeather makes two chained calls through one
 * Retrofit service. The first fills the current temperature, the condition and today's date, and
 * lists today's time slots in a horizontal RecyclerView. Only after that succeeds with data does
 * the second call start, and it fills seven fixed day slots with an icon, a weekday name and a
 * maximum temperature. Both subscriptions go into the inherited requests collection, and results
 * are applied on the main thread.
 */
package com.elbevio.malayalamnews

import android.content.res.Configuration
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.elbevio.malayalamnews.adapters.WeatherListAdapter
import com.elbevio.malayalamnews.models.WeatherModel
import com.elbevio.malayalamnews.models.WeatherResult
import com.elbevio.malayalamnews.networking.ServiceFactory
import com.elbevio.malayalamnews.networking.apis.GetWeather
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WeatherActivity : LocationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call, so this line stays ahead of the
        // mLayout lookup and of everything getWeather reads.
        this.setContentView(R.layout.weather_activity)

        // mLayout is inherited and is assigned here so that it is set before init() runs.
        mLayout = findViewById(R.id.mLayout)

        init()
    }

    /**
     * The caller is LocationActivity. Each delivered fix triggers a fresh pair of weather
     * requests.
     */
    override fun locationChanged(location: Location) {

        // Location updates are removed only when both the callback and the client exist. This
        // keeps later fixes from starting more request chains, and it skips quietly when either
        // one is still null.
        if (locationCallback != null && mFusedLocationClient != null)
            mFusedLocationClient!!.removeLocationUpdates(locationCallback!!)

        //request weather information
        getWeather(location)
    }

    /**
     * Builds the service on each call, with the base URL taken from the weather_api string
     * resource. Latitude and longitude are sent as plain decimal strings from Double.toString.
     */
    private fun getWeather(location: Location) {

        //init views
        val temp = findViewById<TextView>(R.id.temperature_now)
        val weatherText = findViewById<TextView>(R.id.weather_status)
        val date = findViewById<TextView>(R.id.date_now)

        //init retrofit rest api service
        val apiService = ServiceFactory.createRetrofitService(
            GetWeather::class.java,
            getString(R.string.weather_api)
        )

        // The layout manager is set before the request starts, so the adapter that is attached
        // later can lay out its rows at once.
        val recyclerView = findViewById<RecyclerView>(R.id.weathers)
        // Horizontal and not reversed, so today's slots run left to right in list order.
        val llm = LinearLayoutManager(this@WeatherActivity.applicationContext, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = llm

        // The request runs on a new thread and is observed on the main thread, so the subscriber
        // lambdas can touch views directly. The forecast request is nested inside this success
        // handler, so it runs only after this one succeeds.
        requests.add(apiService.getWeatherTemp(location.latitude.toString(), location.longitude.toString())
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                { it: WeatherResult? ->
                    if (it != null) {
                        val weathers = it.list
                        // A null or empty list leaves every view unchanged and never starts the
                        // forecast request.
                        if (weathers != null && weathers.isNotEmpty()) {
                            // The first entry of the list supplies the current temperature and
                            // condition.
                            val weather = weathers[0]
                            temp!!.text = getString(R.string.temp_degree, changeToCelsius(weather.main!!.temp).toString())
                            val conditions = weather.weather
                            // Only the first condition's main text is shown, even when an entry
                            // has several conditions.
                            weatherText!!.text = conditions!![0].main
                            val calendar = Calendar.getInstance()
                            val today = calendar.time
                            // The header date is English full weekday, day, month name and year,
                            // taken from the device clock and not from the response.
                            val sdf = SimpleDateFormat("EEEE, dd MMMM, yyyy", Locale.ENGLISH)
                            date!!.text = sdf.format(today)

                            //add todays weather forecast
                            val todayForecast: MutableList<WeatherModel> = ArrayList()
                            // The loop collects the leading entries that fall on today and relies
                            // on the list being in time order. For example, with entries at today
                            // 12:00, today 15:00 and tomorrow 00:00, the first two are added and
                            // the loop stops at the third. Any today entry after that point is
                            // never reached.
                            for (forecastModel in weathers) {
                                val dateString = forecastModel.dateText
                                // Entries with a null or empty dateText are skipped without ending
                                // the loop.
                                if (TextUtils.isEmpty(dateString)) {
                                    continue
                                }
                                // dateText is parsed as year-month-day hours:minutes:seconds in
                                // the device's default time zone.
                                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                                try {
                                    val parsedDate = simpleDateFormat.parse(dateString)
                                    // DateUtils.isToday compares against the current day in the
                                    // device's time zone.
                                    if (DateUtils.isToday(parsedDate.time)) {
                                        todayForecast.add(forecastModel)
                                    } else {
                                        break
                                    }
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }
                            }

                            // The adapter gets today's slots. If no entry matched today, the list
                            // is empty.
                            val weatherListAdapter = WeatherListAdapter(applicationContext, todayForecast)
                            recyclerView.adapter = weatherListAdapter

                            val iconDay2 = findViewById<ImageView>(R.id.weather_icon_status_day_2)
                            val iconToday = findViewById<ImageView>(R.id.weather_icon_status_today)

                            val iconDay3 = findViewById<ImageView>(R.id.weather_icon_status_day_3)
                            val iconDay4 = findViewById<ImageView>(R.id.weather_icon_status_day_4)
                            val iconDay5 = findViewById<ImageView>(R.id.weather_icon_status_day_5)
                            val iconDay6 = findViewById<ImageView>(R.id.weather_icon_status_day_6)
                            val iconDay7 = findViewById<ImageView>(R.id.weather_icon_status__day_7)

                            val timingDay2 = findViewById<TextView>(R.id.timing_day_2)
                            val temperatureDay2 = findViewById<TextView>(R.id.temperature_day_2)

                            val temperatureDay3 = findViewById<TextView>(R.id.temperature_day_3)
                            val temperatureDay4 = findViewById<TextView>(R.id.temperature_day_4)
                            val temperatureDay5 = findViewById<TextView>(R.id.temperature_day_5)
                            val temperatureDay6 = findViewById<TextView>(R.id.temperature_day_6)
                            val temperatureDay7 = findViewById<TextView>(R.id.temperature_day_7)

                            val timingDay3 = findViewById<TextView>(R.id.timing_day_3)
                            val timingDay4 = findViewById<TextView>(R.id.timing_day_4)
                            val timingDay5 = findViewById<TextView>(R.id.timing_day_5)
                            val timingDay6 = findViewById<TextView>(R.id.timing_day_6)
                            val timingDay7 = findViewById<TextView>(R.id.timing_day_7)

                            val todayTemp = findViewById<TextView>(R.id.temperature_today)

                            // Uses the same coordinates as the first call. Entry 0 fills the today
                            // slot and entries 1 through 6 fill day slots 2 through 7, so seven
                            // entries are expected.
                            requests.add(apiService.getWeatherForecast(location.latitude.toString(), location.longitude.toString())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { it: WeatherResult? ->

                                        if (it != null) {

                                            //populate on days forecast
                                            val models = it.list
                                            if (models != null && models.isNotEmpty()) {

                                                // calendar's time gets overwritten below. The
                                                // header date was already formatted from it.

                                                Picasso.get()
                                                    .load("http://openweathermap.org/img/w/" + models[0].weather!![0].id + ".png")
                                                    .fit()
                                                    .centerCrop()
                                                    .into(iconToday)
                                                // EEEE gives the full English weekday name, which is
                                                // used as the label for each day slot.
                                                val simpleDateFormat = SimpleDateFormat("EEEE", Locale.ENGLISH)

                                                // The today slot shows the day's maximum, while the
                                                // header temperature shows the first current
                                                // reading.
                                                todayTemp!!.text = getString(R.string.temp_degree, changeToCelsius(models[0].temp!!.max).toString())


                                                // dt is in seconds and Calendar needs milliseconds,
                                                // so a dt of 1000 becomes 1,000,000. The same
                                                // calendar from the outer handler is reused for each
                                                // day.
                                                calendar.timeInMillis = models[1].dt * 1000
                                                timingDay2!!.text = simpleDateFormat.format(calendar.time)

                                                Picasso.get()
                                                    .load("http://openweathermap.org/img/w/" + models[1].weather!![0].id + ".png")
                                                    .fit()
                                                    .centerCrop()
                                                    .into(iconDay2)
                                                temperatureDay2!!.text = getString(R.string.temp_degree, changeToCelsius(models[1].temp!!.max).toString())


                                                calendar.timeInMillis = models[2].dt * 1000
                                                // dayName is reused for each day slot, so each
                                                // slot's time must be set and formatted before that
                                                // slot's label is written.
                                                var dayName = simpleDateFormat.format(calendar.time)
                                                Picasso.get()
                                                    .load("http://openweathermap.org/img/w/" + models[2].weather!![0].id + ".png")
                                                    .fit()
                                                    .centerCrop()
                                                    .into(iconDay3)
                                                timingDay3!!.text = dayName

                                                temperatureDay3!!.text = getString(R.string.temp_degree, changeToCelsius(models[2].temp!!.max).toString())

                                                // For days 4, 6 and 7 the time is set before the
                                                // icon load and the name is formatted after it. The
                                                // Picasso call does not change the calendar, so the
                                                // order gives the same result.
                                                calendar.timeInMillis = models[3].dt * 1000
                                                Picasso.get()
                                                    .load("http://openweathermap.org/img/w/" + models[3].weather!![0].id + ".png")
                                                    .fit()
                                                    .centerCrop()
                                                    .into(iconDay4)
                                                dayName = simpleDateFormat.format(calendar.time)
                                                timingDay4!!.text = dayName
                                                temperatureDay4!!.text = getString(R.string.temp_degree, changeToCelsius(models[3].temp!!.max).toString())

                                                calendar.timeInMillis = models[4].dt * 1000
                                                dayName = simpleDateFormat.format(calendar.time)
                                                Picasso.get()
                                                    .load("http://openweathermap.org/img/w/" + models[4].weather!![0].id + ".png")
                                                    .fit()
                                                    .centerCrop()
                                                    .into(iconDay5)
                                                timingDay5!!.text = dayName
                                                temperatureDay5!!.text = getString(R.string.temp_degree, changeToCelsius(models[4].temp!!.max).toString())

                                                calendar.timeInMillis = models[5].dt * 1000
                                                Picasso.get()
                                                    .load("http://openweathermap.org/img/w/" + models[5].weather!![0].id + ".png")
                                                    .fit()
                                                    .centerCrop()
                                                    .into(iconDay6)
                                                dayName = simpleDateFormat.format(calendar.time)
                                                timingDay6!!.text = dayName
                                                temperatureDay6!!.text = getString(R.string.temp_degree, changeToCelsius(models[5].temp!!.max).toString())

                                                calendar.timeInMillis = models[6].dt * 1000
                                                Picasso.get()
                                                    .load("http://openweathermap.org/img/w/" + models[6].weather!![0].id + ".png")
                                                    .fit()
                                                    .centerCrop()
                                                    .into(iconDay7)
                                                dayName = simpleDateFormat.format(calendar.time)
                                                timingDay7!!.text = dayName
                                                temperatureDay7!!.text = getString(R.string.temp_degree, changeToCelsius(models[6].temp!!.max).toString())
                                            }
                                        }

                                    },
                                    { throwable: Throwable? ->
                                        hideProgress()
                                        throwable!!.printStackTrace()
                                    }
                                ))
                        }
                    }
                },
                { throwable: Throwable? ->
                    hideProgress()
                    throwable!!.printStackTrace()
                }))
    }

    /**
     * Calls through to the superclass, and neither orientation branch does any work of its own.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }
}

/*
 * Tests the weather feature against StubServer's computed forecasts, with GPS turned on and
 * allowed before each test and the request log cleared. fix sends a location through Robolectric's
 * location manager. celsius asks the server directly for its forecast so the expected values
 * follow the current time. The tests cover the header temperature, the weather screen's hourly and
 * seven-day views, the Kelvin-to-Celsius conversion and the permission check.
 */
package com.elbevio.malayalamnews

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elbevio.malayalamnews.local.Prefs
import com.elbevio.malayalamnews.utils.PermissionUtil
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stub.StubServer
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class WeatherTest : AppTest() {
    private val locationManager get() = app.getSystemService(LocationManager::class.java)

    @Before
    fun gpsOnAndAllowed() {
        StubServer.requests.clear()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    private fun fix(lat: Double, lon: Double) =
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon })

    /** The weather service's own answer, in whole degrees Celsius as the app truncates them. */
    private fun celsius(path: String, field: String) = JsonParser.parseString(URL("http://localhost:18089/weather/$path?lat=9.93&lon=76.26").readText())
        .asJsonObject["list"].asJsonArray.map { (it.asJsonObject[field].asJsonObject[if (field == "main") "temp" else "max"].asDouble - 273.15).toInt().toString() + "\u2103" }

    @Test
    fun fixShowsTheTemperatureInTheHeaderAndTapOpensTheWeather() {
        saveMenu(Date(), "Home", "Favorites", "Settings")
        val home = launch().get()
        fix(9.93, 76.26)
        val temperature = home.findViewById<TextView>(R.id.temperature)
        // The header shows the first hourly entry, the three-hour slot that holds the current
        // hour.
        idleUntil("temperature") { temperature.text.isNotEmpty() }
        assertEquals(celsius("forecast", "main")[0], temperature.text.toString())
        // The fix is stored in Prefs as the strings "9.93" and "76.26".
        assertEquals(listOf("9.93", "76.26"), Prefs.getInstance(app).let { listOf(it.lat, it.lng) })
        home.findViewById<View>(R.id.weather_details).performClick()
        assertEquals(WeatherActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun weatherScreenShowsNowTodaysHoursAndSevenDays() {
        val weather = start(WeatherActivity::class.java).get()
        val text = { id: Int -> weather.findViewById<TextView>(id).text.toString() }
        fix(9.93, 76.26)
        idleUntil("seven days") { text(R.id.temperature_day_7).isNotEmpty() }
        val hours = celsius("forecast", "main")
        val days = celsius("forecast/daily", "temp")
        assertEquals(hours[0], text(R.id.temperature_now))
        assertTrue(text(R.id.weather_status) in listOf("Clear", "Clouds"))
        assertEquals(SimpleDateFormat("EEEE, dd MMMM, yyyy", Locale.ENGLISH).format(Date()), text(R.id.date_now))

        val hourly = weather.findViewById<RecyclerView>(R.id.weathers)
        // The current hour rounded down to its three-hour slot: at 14:00 the slot is 14 / 3 * 3 =
        // 12, giving (24 - 12) / 3 = 4 rows: Now, 15:00, 18:00 and 21:00.
        val slot = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 3 * 3
        assertEquals((24 - slot) / 3, hourly.adapter!!.itemCount)
        val row = { i: Int -> hourly.getChildAt(i).findViewById<TextView>(R.id.timing).text.toString() }
        assertEquals("Now", row(0))
        // From 21:00 on only the "Now" row remains, so there is no second row to check.
        if (slot < 21) assertEquals(String.format("%02d:00", slot + 3), row(1))

        assertEquals(days[0], text(R.id.temperature_today))
        // The ids of the six day views are looked up by name. The list of days drops today, which
        // has its own view.
        assertEquals(days.drop(1), (2..7).map { text(resources("temperature_day_$it")) })
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }.time
        assertEquals(SimpleDateFormat("EEEE", Locale.ENGLISH).format(tomorrow), text(R.id.timing_day_2))

        // A second fix, made after the screen has loaded, must not fetch the weather again. The
        // short sleep gives any background request time to arrive in the log.
        fix(10.0, 77.0)
        idleUntil("no second request") { true }
        Thread.sleep(300)
        assertTrue(StubServer.requests.none { "lat=10.0" in it })
    }

    private fun resources(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    @Test
    fun kelvinTurnsIntoWholeCelsiusTowardZero() {
        val weather = start(WeatherActivity::class.java).get()
        // Truncation goes toward zero: 300 − 273.15 = 26.85 gives 26, 272.5 gives −0.65 and so 0,
        // and 263 gives −10.15 and so −10.
        assertEquals(listOf(26, 0, -10), listOf(300.0, 272.5, 263.0).map { weather.changeToCelsius(it) })
    }

    @Test
    fun permissionIsGrantedOnlyWhenEveryResultIs() {
        val granted = PackageManager.PERMISSION_GRANTED
        val denied = PackageManager.PERMISSION_DENIED
        val results = listOf(intArrayOf(granted, granted), intArrayOf(granted, denied), intArrayOf()).map { grantResults ->
            var answer: Boolean? = null
            // answer is read right after construction, so the test requires PermissionUtil to call
            // permission from its constructor.
            object : PermissionUtil(grantResults) {
                override fun permission(granted: Boolean) {
                    answer = granted
                }
            }
            answer
        }
        // Any denial gives false, and so does an empty result array.
        assertEquals(listOf(true, false, false), results)
    }
}

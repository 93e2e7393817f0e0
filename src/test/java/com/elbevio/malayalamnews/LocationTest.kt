/*
 * Robolectric tests of WeatherActivity's location handling: asking to turn on GPS, asking for the
 * location permissions, and saving a fix into Prefs. GPS starts off in every test. Each test
 * grants permissions or enables the provider as it needs, then drives dialogs, permission results
 * and the activity lifecycle. It checks what was saved by simulating a fix at 24.7, 46.7 and
 * reading Prefs back.
 */
package com.elbevio.malayalamnews

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elbevio.malayalamnews.local.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LocationTest : AppTest() {
    private val locationManager get() = app.getSystemService(LocationManager::class.java)
    /**
     * The two permissions the activity must request together, compared in this order.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun gpsOff() = shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)

    private fun gpsDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Idling after the click lets the dialog's handler run, along with anything it posts.
     */
    private fun answer(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Simulates a fix and returns what Prefs then holds. The "-1" defaults mean nothing was saved
     * because no update listener was active.
     */
    private fun fixSaved(): List<String> {
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.7; longitude = 46.7 })
        shadowOf(Looper.getMainLooper()).idle()
        return Prefs.getInstance(app).let { listOf(it.lat, it.lng) }
    }

    /**
     * Snackbars are added asynchronously, so the test waits for the text view to appear.
     */
    private fun snackbar(activity: Activity): String {
        idleUntil("snackbar") { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        return activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    }

    @Test
    fun gpsOffAsksYesOpensSettingsAndAsksAgainUntilItIsOn() {
        shadowOf(app).grantPermissions(*permissions)
        val weather = start(WeatherActivity::class.java).get()
        // Yes sends the user to the location settings screen and expects a result back.
        val first = gpsDialog()
        answer(first, DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(weather).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // Coming back with GPS still off must raise a new dialog, not show the old one again.
        shadowOf(weather).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertNotSame(first, gpsDialog())

        answer(gpsDialog(), DialogInterface.BUTTON_POSITIVE)
        // Once GPS is on, the next return from settings starts updates, and the fix gets saved.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(weather).receiveResult(shadowOf(weather).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("24.7", "46.7"), fixSaved())
    }

    @Test
    fun gpsOffAndNoToldWhetherASavedLocationIsUsed() {
        // Declining GPS shows one toast when no location is saved and a different toast once Prefs
        // holds one.
        start(WeatherActivity::class.java)
        answer(gpsDialog(), DialogInterface.BUTTON_NEGATIVE)
        assertEquals("ആപ്ലിക്കേഷൻ പ്രവർത്തിക്കില്ല", ShadowToast.getTextOfLatestToast())
        // Storing a location is all that changes which toast the same refusal gives.
        Prefs.getInstance(app).apply { lat = "24.7"; lng = "46.7" }
        start(WeatherActivity::class.java)
        answer(gpsDialog(), DialogInterface.BUTTON_NEGATIVE)
        assertEquals("അവസാനം സംരക്ഷിച്ച സ്ഥലം അനുസരിച്ച് അപ്ലിക്കേഷൻ പ്രവർത്തിക്കും", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun permissionIsAskedRefusedOrGranted() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val weather = start(WeatherActivity::class.java).get()
        // Starting with GPS on requests both permissions at once.
        assertEquals(permissions.toList(), shadowOf(weather).lastRequestedPermission.requestedPermissions.toList())
        // With request code 3 and both permissions denied, the not-granted snackbar appears and no
        // updates start, so the later fix is not saved.
        weather.onRequestPermissionsResult(3, permissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.permission_location_not_granted), snackbar(weather))
        assertEquals(listOf("-1", "-1"), fixSaved())

        shadowOf(app).grantPermissions(*permissions)
        // Granted results start updates, and the next fix is stored as text.
        weather.onRequestPermissionsResult(3, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("24.7", "46.7"), fixSaved())
    }

    @Test
    fun updatesStopWhenAskedAgainOrTheScreenCloses() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(*permissions)
        val weather = start(WeatherActivity::class.java)
        weather.get().onRequestPermissionsResult(3, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // Exactly one listener is registered after granting. Destroying the screen must remove it,
        // so the fix that follows is not saved.
        assertEquals(1, shadowOf(locationManager).locationUpdateListeners.size)
        weather.pause().stop().destroy()
        assertEquals(listOf("-1", "-1"), fixSaved())
    }

    @Test
    fun rationaleSnackbarsOkAsksForThePermission() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // When a rationale is wanted for fine location, the screen first explains in a snackbar
        // instead of requesting straight away.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        val weather = start(WeatherActivity::class.java).get()
        assertEquals(app.getString(R.string.permission_location), snackbar(weather))
        // The snackbar's action then makes the actual request for both permissions.
        weather.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(permissions.toList(), shadowOf(weather).lastRequestedPermission.requestedPermissions.toList())
    }
}

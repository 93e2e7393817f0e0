package com.elbevio.malayalamnews

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.snackbar.Snackbar
import com.elbevio.malayalamnews.local.Prefs
import com.elbevio.malayalamnews.utils.PermissionUtil

/**
 * Subclasses receive fixes through locationChanged and start the flow with init(). mLayout must be
 * set before any permission prompt, because the snackbar paths dereference it with !!.
 */
abstract class LocationActivity: BaseActivity() {

    var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationRequest: LocationRequest? = null
    var locationCallback: LocationCallback? = null
    var mLayout: LinearLayout? = null



    // Location permission request code
    private val REQUEST_LOCATIONS = 3
    // Location permissions to request
    private val PERMISSIONS_LOCATION = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Requests the Location permissions.
     * If the permission has been denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */

    @SuppressLint("NewApi")
    private fun requestLocationPermissions() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permissions.
            // Display a SnackBar with a button to request the missing permission.
            showSnackBar(mLayout!!, R.string.permission_location, Snackbar.LENGTH_INDEFINITE, 1)

        } else {

            // Location permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATIONS)

        }
    }

    /**
     * An action of 0 shows a plain message. Any other value adds an OK button that asks for both
     * location permissions again.
     */
    private fun showSnackBar(layout: View, idString: Int, time: Int, action: Int) {
        if (action == 0) {
            Snackbar.make(layout, idString, time).show()
        } else {
            Snackbar.make(layout, idString, time)
                .setAction(R.string.ok) {
                    // Request the permission
                    ActivityCompat.requestPermissions(this@LocationActivity, PERMISSIONS_LOCATION,
                        REQUEST_LOCATIONS)
                }
                .show()
        }
    }

    private var alertDialog: AlertDialog? = null

    val REQUEST_CODE = 2

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The location settings screen returns without setting a result
        if (resultCode == RESULT_CANCELED) {
            // Dismiss any GPS dialog still on screen before it is checked again, so a second
            // dialog never stacks on the first.
            if (alertDialog != null) {
                if (alertDialog!!.isShowing) {
                    alertDialog!!.dismiss()
                }
            }
            if (requestCode == REQUEST_CODE) {

                val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

                // GPS is checked again after the settings screen closes. If it is still off, the
                // dialog reappears. This repeats until GPS is on or the user declines.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    buildAlertMessageNoGps()

                } else {
                    startLocationUpdates()

                }

            }
        }
    }

    // Iniciate location update if Location permissions are granted

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode == REQUEST_LOCATIONS) {
            // Nothing keeps a reference to this object. PermissionUtil decides granted from
            // grantResults and calls permission().
            object : PermissionUtil(grantResults) {
                override fun permission(granted: Boolean) {
                    if (granted) {
                        startLocationUpdates()
                    } else {
                        showSnackBar(mLayout!!, R.string.permission_location_not_granted, Snackbar.LENGTH_SHORT, 0)
                    }
                }
            }
        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * Starts the Location update for capture the
     * user location
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {

        // Create the location request to start receiving updates
        mLocationRequest = LocationRequest()
        // Updates arrive about every 10 s (10000 ms), and never faster than every 2 s (2000 ms).
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest!!.interval = 10000
        mLocationRequest!!.fastestInterval = 2000

        // Create LocationSettingsRequest object using location request
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest!!)
        val locationSettingsRequest = builder.build()


        // Check whether location settings are satisfied
        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(locationSettingsRequest)

        val permissionCheckCoarse = ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        val permissionCheckFine = ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION)

        // Both permissions are required. Coarse-only access falls through to the request path, and
        // a grant comes back here through onRequestPermissionsResult.
        if (permissionCheckCoarse == PackageManager.PERMISSION_GRANTED && permissionCheckFine == PackageManager.PERMISSION_GRANTED) {
            // Each call replaces the stored client and callback, once the earlier callback's updates
            // are removed.
            locationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {

                    // The last fix is saved as text. It is what the app relies on when the user
                    // declines to enable GPS.
                    Prefs.getInstance(applicationContext).lat = locationResult!!.lastLocation.latitude.toString()
                    Prefs.getInstance(applicationContext).lng = locationResult.lastLocation.longitude.toString()


                    locationChanged(locationResult.lastLocation)
                }
            }

                if (mFusedLocationClient != null) {
                    // Callbacks are delivered on the calling thread's looper, so this must be
                    // called from a thread that has one.
                    mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, locationCallback!!, Looper.myLooper())

                }




        } else {
            requestLocationPermissions()
        }
    }

    abstract fun locationChanged(location: Location)

    override fun onDestroy() {
        super.onDestroy()
        locationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
    }


    /**
     * Entry point for subclasses. Only the GPS provider is checked; network location alone still
     * shows the dialog.
     */
    fun init() {
         // Alert user for turning on GPS if it is not enabled
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps()

        }
        else {
            // Start the update locaiton.
            startLocationUpdates()
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must pick an option. Yes opens system settings
     * under REQUEST_CODE, which onActivityResult handles.
     */
    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("നിങ്ങളുടെ GPS പ്രവർത്തനരഹിതമാണെന്ന് തോന്നുന്നു, അത് പ്രവർത്തനക്ഷമമാക്കണോ?")
            .setCancelable(false)
            .setPositiveButton("അതെ") { di, i ->
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, REQUEST_CODE)
            }.setNegativeButton("ഇല്ല") { di, i ->
                val lat = Prefs.getInstance(applicationContext).lat
                val lon = Prefs.getInstance(applicationContext).lng

                di.cancel()

                // "-1" in either saved coordinate means no location has been stored.
                if (lat == "-1" || lon == "-1") {
                    showToast("ആപ്ലിക്കേഷൻ പ്രവർത്തിക്കില്ല")
                } else {
                    showToast("അവസാനം സംരക്ഷിച്ച സ്ഥലം അനുസരിച്ച് അപ്ലിക്കേഷൻ പ്രവർത്തിക്കും")

                }
            }
        // The dialog is kept so onActivityResult can dismiss it.
        alertDialog = builder.create()
        alertDialog!!.show()

    }

    // Converts a Kelvin temperature to whole degrees Celsius
    fun changeToCelsius(temp: Double): Int{
        // toInt() truncates toward zero. For example, 300.0 K gives 26.85, which becomes 26, and
        // 272.5 K gives -0.65, which becomes 0.
        return (temp - 273.15).toInt()
    }

}

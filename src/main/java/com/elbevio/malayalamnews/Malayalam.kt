/*
 * Configures OneSignal push messaging when the application process starts, handing opened
 * notifications to NotificationOpened.
 */
package com.elbevio.malayalamnews

import android.app.Application

import com.onesignal.OneSignal
import com.elbevio.malayalamnews.services.NotificationOpened

class Malayalam: Application() {

    override fun onCreate() {
        super.onCreate()

        // Foreground notifications still show in the tray; disabling notifications unsubscribes
        // the device.
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .setNotificationOpenedHandler(NotificationOpened(applicationContext))
            .init()
    }
}

/*
 * Checks what happens when a push notification is opened, and the notifications switch in
 * settings. open reaches the handler the app registered with OneSignal by reading a private field
 * of the init builder through reflection. It calls that handler with a hand-built open result
 * carrying the given additionalData, and returns the intent it started. The settings test flips
 * the switch twice and reads the user's subscription setting back from OneSignal each time.
 */
package com.elbevio.malayalamnews

import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

class NotificationsTest : AppTest() {

    /** A notification opened, handed by the SDK to the handler the app registered at its start. */
    private fun open(additionalData: JSONObject?): Intent {
        val builder = OneSignal.getCurrentOrNewInitBuilder()
        // The field is private, so it is made accessible before it is read. The cast fails if the
        // app registered no handler of this type.
        val handler = builder.javaClass.getDeclaredField("mNotificationOpenedHandler").apply { isAccessible = true }.get(builder) as OneSignal.NotificationOpenedHandler
        handler.notificationOpened(OSNotificationOpenResult().apply {
            // Only payload.additionalData is filled in. Every other part of the result keeps its
            // default.
            notification = OSNotification().apply { payload = OSNotificationPayload().apply { this.additionalData = additionalData } }
        })
        return nextStarted()
    }

    @Test
    fun openedNotificationOpensItsStoryOrTheHomePage() {
        val story = open(JSONObject().put("entityID", "1012"))
        assertEquals(NewsDetailsActivity::class.java.name, story.component!!.className)
        assertEquals("1012", story.getStringExtra("entityID"))
        // The flags must be exactly NEW_TASK, which an activity started from a non-activity
        // context needs.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, story.flags)
        // A notification with no data at all falls back to the home page.
        assertEquals(HomePageActivity::class.java.name, open(null).component!!.className)
    }

    @Test
    fun settingsTurnNotificationsOffAndOnAndKeepTheChoice() {
        saveMenu(Date(), "Home", "Favorites", "Settings")
        val home = launch().get()
        // Each call opens settings again and returns that screen's switch, so every read reflects
        // the saved state rather than an old view.
        val settings = {
            // Favorites first, so that Settings opens anew
            tapMenu(home, 1)
            tapMenu(home, 2)
            idleUntil("settings") { home.findViewById<SwitchCompat>(R.id.notifications) != null }
            home.findViewById<SwitchCompat>(R.id.notifications)
        }
        val switch = settings()
        // Notifications start switched on.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(OneSignal.getPermissionSubscriptionState().subscriptionStatus.userSubscriptionSetting)
        // A freshly opened settings screen still shows the switch off, so the choice is kept.
        assertFalse(settings().isChecked)
        settings().performClick()
        assertTrue(OneSignal.getPermissionSubscriptionState().subscriptionStatus.userSubscriptionSetting)
    }
}

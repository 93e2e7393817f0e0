package com.elbevio.malayalamnews.services

import android.content.Context
import android.content.Intent
import com.elbevio.malayalamnews.HomePageActivity
import com.elbevio.malayalamnews.NewsDetailsActivity
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

/**
 * Opening a push notification opens the story its additional data names under "entityID", or the
 * home page when it names none.
 */
class NotificationOpened(private val context: Context) : OneSignal.NotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenResult?) {
        val entityID = result?.notification?.payload?.additionalData?.optString("entityID")
        val intent = if (entityID.isNullOrEmpty()) {
            Intent(context, HomePageActivity::class.java)
        } else {
            Intent(context, NewsDetailsActivity::class.java).putExtra("entityID", entityID)
        }
        // The context is the application's, so the activity starts in a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}

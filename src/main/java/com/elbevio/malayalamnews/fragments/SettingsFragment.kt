/*
 * Shows a single switch that both reflects and changes whether this device receives push
 * notifications through OneSignal.
 */
package com.elbevio.malayalamnews.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.elbevio.malayalamnews.R
import com.onesignal.OneSignal

class SettingsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.settings_fragment, container, false)
        val notifications = v.findViewById<SwitchCompat>(R.id.notifications)
        // OneSignal keeps the choice: push notifications stay on until they are turned off here.
        notifications.isChecked = OneSignal.getPermissionSubscriptionState()?.subscriptionStatus?.userSubscriptionSetting ?: true
        // Each flip goes to OneSignal at once. Nothing is stored locally, so the switch's state on
        // reopening comes from the subscription state read above.
        notifications.setOnCheckedChangeListener { _, isChecked ->
            OneSignal.setSubscription(isChecked)
        }
        return v
    }
}

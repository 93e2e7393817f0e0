package com.elbevio.malayalamnews.utils

import android.content.pm.PackageManager

/**
 * Decides from a permission request's results whether every permission was granted, and hands
 * that to permission(). An empty result, as when the request was interrupted, is not granted.
 */
abstract class PermissionUtil(grantResults: IntArray) {

    init {
        permission(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    abstract fun permission(granted: Boolean)
}

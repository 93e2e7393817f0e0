/*
 * Shared base for screens: subclasses assign pb and call showProgress and hideProgress around
 * their work, send messages through one reused toast, and add request subscriptions to requests so
 * that onDestroy ends all of them together.
 */
package com.elbevio.malayalamnews

import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import java.util.Date

open class BaseActivity : AppCompatActivity() {
    var pb: ProgressBar? = null
    private var toast: Toast? = null

    /** Requests whose answers fill this screen; dropped when it is destroyed, so none lands on a gone screen. */
    val requests = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        requests.dispose()
    }

    fun showProgress() {
        pb?.isIndeterminate = true
        pb?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        pb?.visibility = View.GONE
    }

    /**
     * Empty messages are ignored. A non-empty message reuses the single toast, so a new message
     * replaces the text on screen instead of queueing another toast behind it.
     */
    fun showToast(message: String) {
        if (!TextUtils.isEmpty(message)) {
            if (toast == null) {
                toast = Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
                toast!!.show()
            } else {
                toast!!.setText(message)
                toast!!.show()
            }
        }
    }

    fun getCurrentDateTime(): Date {
        val calendar = Calendar.getInstance()
        return calendar.time

    }


}

/*
 * Base for the app's fragments: a progress bar field that subclasses assign from their layout, one
 * reused toast, and a request container that is emptied when the view goes.
 */
package com.elbevio.malayalamnews.fragments

import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment() {
    var pb: ProgressBar? = null
    var toast: Toast? = null

    /** Requests whose answers fill this fragment's views; dropped with the views, so none lands on a gone fragment. */
    val requests = CompositeDisposable()

    override fun onDestroyView() {
        super.onDestroyView()
        requests.clear()
    }

    /**
     * pb must be assigned before this or hideProgress is called, since both dereference it with
     * !!.
     */
    fun showProgress() {
        pb!!.isIndeterminate = true
        pb!!.visibility = View.VISIBLE
    }

    fun hideProgress() {
        pb!!.visibility = View.GONE
    }

    /**
     * Empty messages are ignored. One Toast is kept and its text swapped, so quick successive
     * messages replace each other instead of queueing.
     */
    fun showToast(message: String) {
        if (!TextUtils.isEmpty(message)) {
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                toast!!.show()
            } else {
                toast!!.setText(message)
                toast!!.show()
            }
        }
    }
}

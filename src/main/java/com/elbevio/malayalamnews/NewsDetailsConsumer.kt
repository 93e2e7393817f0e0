/*
 * Receives the article-details response on the main thread and copies its first Section into the
 * activity's section field, which the favorite button later saves. From that Section it fills the
 * image, headline, HTML body, date line, category and related list, skipping any part the Section
 * lacks. Tapping a related item opens a new NewsDetailsActivity for that item's node ID. The
 * spinner is hidden at the end whether or not data came back, and a null or empty list shows an
 * error toast instead.
 */
package com.elbevio.malayalamnews

import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.elbevio.malayalamnews.adapters.RelatedListAdapter
import com.elbevio.malayalamnews.models.Related
import com.elbevio.malayalamnews.models.SectionResult
import com.elbevio.malayalamnews.utils.FormatHtml
import com.elbevio.malayalamnews.utils.Methods

import io.reactivex.functions.Consumer

internal class NewsDetailsConsumer(private val activity: NewsDetailsActivity, private val newsImage: ImageView,
                                   private val newsLabel: TextView, private val date: TextView,
                                   private val categoryName: TextView, private val related: RecyclerView, private val relatedHeader: TextView) : Consumer<SectionResult> {

    override fun accept(t: SectionResult) {
        // A null list and an empty list both take the error branch.
        if (t.data?.isNotEmpty() == true) {
            activity.section = t.data[0]
            if (activity.section?.images != null && activity.section?.images?.isNotEmpty() == true) {
                // Only the first image is shown, scaled to fill the view and cropped around its
                // centre.
                Picasso.get().load(activity.section!!.images!![0]).fit().centerCrop().into(newsImage)
            }
            if (activity.section!!.label != null) {
                newsLabel.text = FormatHtml.formatHtml(activity.section!!.label!!)
            }

            if (activity.section!!.content != null) {
                activity.newsContent!!.webChromeClient = WebChromeClient()
                activity.newsContent!!.settings.javaScriptEnabled = true
                activity.newsContent!!.settings.allowFileAccess = false
                activity.newsContent!!.settings.allowFileAccessFromFileURLs = false
                activity.newsContent!!.settings.allowUniversalAccessFromFileURLs = false
                // Returning true consumes long presses, so the WebView's default selection
                // handling does not start.
                activity.newsContent!!.setOnLongClickListener { true }
                activity.newsContent!!.loadDataWithBaseURL("file:///android_res/", Methods.formatTextWebView(activity.applicationContext, activity.section!!.content!!),
                        "text/html", "utf-8", null)
            }

            if (activity.section!!.authors != null && activity.section!!.authors!!.isNotEmpty()) {
                // The line reads as the formatted date, two spaces, then the first author; other
                // authors are left out.
                date.text = Methods.dateFormatterString(activity.section!!.date!!) + "  " + activity.section!!.authors!![0]
            } else {
                date.text = Methods.dateFormatterString(activity.section!!.date!!)
            }

            if (activity.section!!.categories != null && activity.section!!.categories!!.isNotEmpty()) {
                // Only the first category is shown.
                categoryName.text = activity.section!!.categories!![0]
            }

            if (activity.section!!.related != null && activity.section!!.related!!.isNotEmpty()) {
                related.adapter = RelatedListAdapter(activity.applicationContext, activity.section!!.related!!, object : RelatedListAdapter.OnItemClickedListener {
                    override fun onItemClicked(related: Related) {
                        // Each tap opens another details screen on top, so back returns through
                        // the chain of opened articles.
                        val intent = Intent(activity.applicationContext, NewsDetailsActivity::class.java)
                        intent.putExtra("entityID", related.nodeID)
                        activity.startActivity(intent)
                    }
                })
            } else {
                // INVISIBLE hides the header but, unlike GONE, keeps its space in the layout.
                relatedHeader.visibility = View.INVISIBLE
            }
        } else {
            activity.showToast(activity.getString(R.string.error))
        }
        // Runs after both branches, so the spinner clears even when no data arrived.
        activity.hideProgress()
    }
}

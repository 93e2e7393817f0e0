/*
 * Shows one news article identified by the "entityID" extra. onCreate wires up the views and
 * starts an RxJava request for the article's details on a new thread. The result goes, on the main
 * thread, to NewsDetailsConsumer, which fills the views and stores the loaded Section in this
 * activity's section field. The favorite toggle depends on that shared field: saving needs the
 * network result to have arrived, while removing needs only the entity ID. An absent intent,
 * absent extras or an empty ID shows an error toast and finishes the activity.
 */
package com.elbevio.malayalamnews

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elbevio.malayalamnews.local.MalayalamDatabase
import com.elbevio.malayalamnews.models.Section
import com.elbevio.malayalamnews.networking.ServiceFactory
import com.elbevio.malayalamnews.networking.apis.GetNewsDetails

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class NewsDetailsActivity : BaseActivity() {

    /**
     * 1 while the article is stored as a favorite, 0 otherwise; every change also swaps the star
     * icon so the two stay in step.
     */
    private var isFavorite = 0
    /**
     * Written by NewsDetailsConsumer from the first item of the response and stays null until such
     * a response arrives.
     */
    internal var section: Section? = null
    /**
     * Looked up here, then configured and loaded by NewsDetailsConsumer; onBackPressed also uses
     * it.
     */
    internal var newsContent: WebView? = null
    /**
     * Position in the four-step headline size cycle, always 0 to 3.
     */
    private var headlineSizeStep = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_details)
        pb = findViewById(R.id.pb)
        // The spinner stays up until the request finishes; both the success and the error path
        // call hideProgress.
        showProgress()

        if (intent != null) {
            if (intent.extras != null) {

                val entityID = intent.extras?.get("entityID") as String
                if (entityID.isNotEmpty()) {
                    val related = findViewById<RecyclerView>(R.id.related)
                    val verticalLayoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
                    related.layoutManager = verticalLayoutManager
                    // With nested scrolling off, the related list moves with the enclosing page
                    // instead of scrolling on its own.
                    related.isNestedScrollingEnabled = false
                    related.addItemDecoration(DividerItemDecoration(related.context, verticalLayoutManager.orientation))
                    val newsImage = findViewById<ImageView>(R.id.news_image)
                    val newsLabel = findViewById<TextView>(R.id.news_label)
                    val relatedHeader = findViewById<TextView>(R.id.related_header)

                    newsContent = findViewById(R.id.news_content)

                    val getNewsDetails = ServiceFactory.createRetrofitService(GetNewsDetails::class.java, getString(R.string.base_url))
                    val date = findViewById<TextView>(R.id.date)
                    val categoryName = findViewById<TextView>(R.id.category_name)
                    val fav = findViewById<ImageView>(R.id.favorite)
                    val db = MalayalamDatabase.getInstance(this)

                    // The subscription is kept in requests. Success goes to NewsDetailsConsumer,
                    // and an error hides the spinner, shows a toast and prints the stack trace.
                    requests.add(getNewsDetails.listNews(entityID).subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(NewsDetailsConsumer(this, newsImage, newsLabel, date, categoryName, related, relatedHeader), Consumer{ e ->
                                hideProgress()
                        showToast(getString(R.string.error))
                        e.printStackTrace()
                    }))

                    // Only the saved copy decides the initial favorite state; the field is filled by the network result
                    var savedNews: Section? = null
                    val daoAccess = db?.daoAccess()
                    if (daoAccess != null) {
                        // A non-null result means a copy of this article was stored by an earlier
                        // favorite tap.
                        savedNews = daoAccess.getNews(entityID)
                    }

                    if (savedNews != null) {
                        isFavorite = 1
                        fav.setImageResource(R.drawable.star_on)
                    } else {
                        isFavorite = 0
                        fav.setImageResource(R.drawable.star_off)
                    }

                    val font = findViewById<ImageView>(R.id.font)
                    val share = findViewById<ImageView>(R.id.share)

                    // Shares a plain-text link to the article, built from its entity ID.
                    share.setOnClickListener { shareIntent("http://portal.example/node/$entityID") }

                    // Cycles the headline text size on each tap
                    font.setOnClickListener {
                        // Starting from 0, successive taps give 18, 19 and 20 sp, and the fourth
                        // tap returns to 15 sp with the step back at 0.
                        when (headlineSizeStep) {
                            0 -> {
                                headlineSizeStep = 1
                                newsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                            }
                            1 -> {
                                headlineSizeStep = 2
                                newsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
                            }
                            2 -> {
                                headlineSizeStep = 3
                                newsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                            }
                            else -> {
                                headlineSizeStep = 0
                                newsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                            }
                        }
                    }

                    // Removing needs only entityID, but adding stores the whole section. A tap
                    // before the response has filled section therefore shows an error and leaves
                    // the state unchanged.
                    fav.setOnClickListener {
                        if (isFavorite == 1) {
                            isFavorite = 0
                            fav.setImageResource(R.drawable.star_off)
                            db!!.daoAccess().removeNews(entityID)
                        } else {
                            if (section != null) {
                                isFavorite = 1
                                fav.setImageResource(R.drawable.star_on)
                                db!!.daoAccess().insertFavoriteNews(section!!)
                            } else {
                                showToast(getString(R.string.error))
                            }

                        }
                    }

                } else {
                    // Without an ID there is nothing to load, so the screen closes straight away.
                    showToast(getString(R.string.error))
                    finish()
                }
            } else {
                showToast(getString(R.string.error))
                finish()
            }
        } else {
            showToast(getString(R.string.error))
            finish()
        }
    }

    /**
     * Back first steps through pages opened inside the article's WebView and leaves the activity
     * only when that history is empty.
     */
    override fun onBackPressed() {
        if (newsContent!!.canGoBack()) {
            newsContent!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A chooser is shown so the user picks the receiving app on each share.
     */
    private fun shareIntent(url: String) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        startActivity(Intent.createChooser(sendIntent, "Share"))
    }
}

/*
 * Runs a paged news search and shows the results in a list. The search box's search action sends
 * the trimmed query for page 0, and a non-empty reply swaps the search form for a result count and
 * the list. Scrolling the list calls back through EndlessScrollListener, which fetches later pages
 * with the same query and appends them. The fields sections, total and searchString carry state
 * from the first search to these scroll loads. The back action first leaves the results view
 * before it closes the activity.
 */
package com.elbevio.malayalamnews

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elbevio.malayalamnews.adapters.NewsListAdapter
import com.elbevio.malayalamnews.models.Section
import com.elbevio.malayalamnews.networking.ServiceFactory
import com.elbevio.malayalamnews.networking.apis.SearchNews
import com.elbevio.malayalamnews.utils.EndlessScrollListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchActivity : BaseActivity() {

    private lateinit var newsListing: RecyclerView
    private lateinit var latestNewsAdapter: NewsListAdapter
    private lateinit var searchLayout: LinearLayout
    private lateinit var searchResults: TextView
    /**
     * Set only when a search runs; onLoadMore reads it only after total differs from
     * sections.size, and before any search that check is 0 == 0.
     */
    private lateinit var searchString: String

    private var page = 0
    /**
     * Result count reported by the server, replaced on every response; it stays 0 until the first
     * reply, which keeps scroll loads from firing.
     */
    private var total: Int? = 0
    /**
     * Every item loaded for the current query, in page order; cleared at the start of each new
     * search.
     */
    private val sections: MutableList<Section> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)

        val searchText = findViewById<EditText>(R.id.search_text)
        pb = findViewById(R.id.pb)

        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener {
            onBackPressed()
        }

        newsListing = findViewById(R.id.list)
        val layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        newsListing.layoutManager = layoutManager

        searchResults = findViewById(R.id.number_search_results)
        searchLayout = findViewById(R.id.search_layout)
        // One service instance is shared by the search handler and the scroll listener.
        val searchNews =
            ServiceFactory.createRetrofitService(SearchNews::class.java, getString(R.string.base_url))

        searchText.setOnEditorActionListener { view, actionId, _ ->
            var handled = false

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The trim drops spaces and control characters at both ends, so "  kerala \n"
                // becomes "kerala" and an all-blank entry counts as empty.
                searchString = searchText.text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(searchString)) {
                    hideKeyboard()
                    showProgress()
                    // Each new search starts from page 0 with no earlier results; `page` advances
                    // only when a response returns items. "10" is the page size sent with each request.
                    page = 0
                    sections.clear()
                    searchNews.getNews(searchString, "10",  page.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            hideProgress()
                            total = it?.total
                            val data = it?.data!!
                            if (data.isNotEmpty()) {
                                sections.addAll(data)
                                page++
                                searchResults.visibility = View.VISIBLE
                                // The label shows the server's total, not the size of this page: a
                                // reply with 10 items and total 37 shows 37.
                                searchResults.text = getString(R.string.search_results, it.total.toString())
                                searchLayout.visibility = View.GONE
                                // The adapter is built from this first page only; later pages are
                                // handed to it through addItems.
                                latestNewsAdapter = NewsListAdapter(applicationContext, data)
                                newsListing.adapter = latestNewsAdapter
                                newsListing.visibility = View.VISIBLE
                            }
                        }, {
                            hideProgress()
                            showToast(getString(R.string.error))
                            it.printStackTrace()
                        })
                } else {
                    showToast(getString(R.string.enter_text_search))
                }
                handled = true
            }

            // Returning true consumes the search action; other editor actions return false and
            // keep their default handling.
            handled
        }

        newsListing.addOnScrollListener(object : EndlessScrollListener(layoutManager) {

            // The page argument comes from EndlessScrollListener, not from the activity's page
            // field.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Loads more only while fewer items are held than the server reported: with total
                // 25 and 20 items held it fetches, and with 20 of 20 it stops. Page 0 is skipped
                // because the search already fetched it.
                if(total!! != sections.size) {
                    if (page >= 1) {
                        searchNews.getNews(searchString, "10", page.toString())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                hideProgress()
                                total = it?.total
                                val data = it?.data!!
                                if (data.isNotEmpty()) {
                                    sections.addAll(data)
                                    // The whole accumulated sections list is passed, not just the
                                    // new page.
                                    latestNewsAdapter.addItems(sections)
                                }
                            }, {
                                hideProgress()
                                it.printStackTrace()
                            })
                    }
                }
            }
        })


    }

    override fun onBackPressed() {
        // A hidden search form means results are on screen, so back returns to the form instead of
        // closing.
        if (searchLayout.visibility == View.GONE) {
            searchLayout.visibility = View.VISIBLE
            newsListing.visibility = View.GONE
            searchResults.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    fun hideKeyboard() {
        // Without a focused view there is no window token to use, so the keyboard is left as it
        // is.
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }
}

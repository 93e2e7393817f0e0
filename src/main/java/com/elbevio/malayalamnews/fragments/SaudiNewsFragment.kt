/*
 * Shows a news list fetched from GetLatestNews with the fixed argument "1". onCreateView only
 * inflates the view. Each onResume hides the list, shows progress and fetches again, then sets a
 * fresh adapter over the refilled sections list.
 */
package com.elbevio.malayalamnews.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elbevio.malayalamnews.R
import com.elbevio.malayalamnews.adapters.ListingNewsAdapter
import com.elbevio.malayalamnews.models.Section
import com.elbevio.malayalamnews.models.SectionResult
import com.elbevio.malayalamnews.networking.ServiceFactory
import com.elbevio.malayalamnews.networking.apis.GetLatestNews

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SaudiNewsFragment : BaseFragment() {

    private var listingNewsAdapter: ListingNewsAdapter? = null
    private var newsListing: RecyclerView? = null
    private val sections: MutableList<Section> = ArrayList<Section>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.latest_news_fragment, container, false)
        newsListing = v.findViewById(R.id.news_list)
        val layout = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        newsListing!!.layoutManager = layout
        pb = v.findViewById(R.id.pb)
        return v
    }


    /**
     * Loading happens here, not in onCreateView, so it runs again on every resume and replaces
     * sections.
     */
    override fun onResume() {
        super.onResume()
        // pb is set only in onCreateView, so this skips loading when no view has been created yet.
        if (pb != null) {
            showProgress()
            // The list stays hidden until data arrives. If the response carries no data it stays
            // hidden, and only the progress bar is removed.
            newsListing!!.visibility = View.GONE
            val baseUrl = getString(R.string.base_url)
            val getLatestNews = ServiceFactory.createRetrofitService(GetLatestNews::class.java, baseUrl)
            requests.add(getLatestNews.listNews("1")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<SectionResult> { sectionResult ->
                    if (sectionResult?.data != null) {
                        // Clearing first keeps repeated resumes from stacking copies, so each load
                        // leaves exactly the items of the latest response.
                        sections.clear()
                        sections.addAll(sectionResult.data!!)
                        listingNewsAdapter = ListingNewsAdapter(
                            context!!,
                            sections
                        )
                        newsListing!!.adapter = listingNewsAdapter
                        newsListing!!.visibility = View.VISIBLE
                    }
                    hideProgress()
                }, Consumer<Throwable> { throwable ->
                    hideProgress()
                    // On error the list stays hidden, as it was set before the request.
                    throwable.printStackTrace()
                }))
        }
    }


}

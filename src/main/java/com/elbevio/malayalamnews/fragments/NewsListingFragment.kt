/*
 * Lists one section's news, found by the id in the fragment's arguments, in pages of 10. The first
 * page (0) is fetched when the view is built and sets total and the adapter. The scroll listener
 * then fetches further pages and appends them to the same sections list until its size reaches
 * total. Every request goes into the base class's container, so it is dropped with the view.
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
import com.elbevio.malayalamnews.networking.apis.GetNewsListing
import com.elbevio.malayalamnews.utils.EndlessScrollListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class NewsListingFragment : BaseFragment() {

    private var listingNewsAdapter: ListingNewsAdapter? = null
    /**
     * Item count reported by the first response; it is compared with sections.size to decide
     * whether more pages exist.
     */
    private var total: Int? = 0
    private var firstPage = 0
    /**
     * Grows with every page received and is shared by the first load and all later loads.
     */
    private val sections: MutableList<Section> = ArrayList()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.latest_news_fragment, container, false)
        val newsListing: RecyclerView = v.findViewById(R.id.news_list)
        val layout = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        newsListing.layoutManager = layout
        pb = v.findViewById(R.id.pb)
        showProgress()
        val baseUrl = getString(R.string.base_url)
        val getNewsListing = ServiceFactory.createRetrofitService(GetNewsListing::class.java, baseUrl)
        val id = arguments!!.getString("id")!!
        // Network work runs on a new thread and results arrive on the main thread, where the views
        // and sections are touched.
        requests.add(getNewsListing.listNews(id, "10", firstPage.toString())
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<SectionResult> { sectionResult ->
                total = sectionResult?.total
                if (sectionResult?.data != null) {
                    sections.addAll(sectionResult.data!!)
                    listingNewsAdapter = ListingNewsAdapter(
                        context!!,
                        sections
                    )
                    newsListing.adapter = listingNewsAdapter
                }
                hideProgress()
            }, Consumer<Throwable> { throwable ->
                hideProgress()
                throwable.printStackTrace()
            }))


        newsListing.addOnScrollListener(object : EndlessScrollListener(layout) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Before the first page arrives, total and sections.size are both 0, so nothing is
                // requested. With total 25 and 10 per page, sizes 10 and 20 request further pages;
                // at 25 loading stops.
                if (total!! != sections.size && page >= 1) {
                    requests.add(getNewsListing.listNews(id, "10", page.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<SectionResult> { sectionResult ->
                            if (sectionResult?.data != null) {
                                sections.addAll(sectionResult.data!!)
                                // The adapter is handed the full accumulated list, not only the
                                // new page.
                                listingNewsAdapter!!.addItems(sections)
                            }
                        }, Consumer<Throwable> { throwable -> throwable.printStackTrace() }))
                }
            }
        })
        return v
    }

    companion object {
        /**
         * Stores id under "id", the key onCreateView reads. A fragment created any other way has
         * no arguments, and that read throws.
         */
        fun newInstance(id: String): NewsListingFragment {
            val args = Bundle()
            args.putString("id", id)
            val fragment =
                NewsListingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

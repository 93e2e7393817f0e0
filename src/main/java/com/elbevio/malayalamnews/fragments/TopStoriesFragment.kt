/*
 * Loads and shows a top-stories screen. onCreateView inflates the layout and caches its views.
 * onResume then posts one request for the slideshow and most-viewed widgets. The first three
 * most-viewed stories fill the three header cards, the rest go to the vertical list, and the
 * slideshow items feed the trending pager. A Timer runs SwitchTask to advance the pager every 3000
 * ms; the page field is shared between that task and the pager's page-change listener.
 * onCreateView must run before onResume, because onResume dereferences the cached views with !!.
 */
package com.elbevio.malayalamnews.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.squareup.picasso.Picasso
import com.elbevio.malayalamnews.NewsDetailsActivity
import com.elbevio.malayalamnews.R
import com.elbevio.malayalamnews.adapters.NewsListAdapter
import com.elbevio.malayalamnews.adapters.TrendingPagerAdapter
import com.elbevio.malayalamnews.models.Composed
import com.elbevio.malayalamnews.networking.ServiceFactory
import com.elbevio.malayalamnews.networking.apis.PostTopStories
import com.elbevio.malayalamnews.utils.Methods

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class TopStoriesFragment : BaseFragment() {

    private var trendingListing: ViewPager? = null
    private var newsList: RecyclerView? = null

    private var picHeader: ImageView? = null
    private var two: LinearLayout? = null
    private var header: LinearLayout? = null
    private var one: LinearLayout? = null
    private var newsHeader: TextView? = null
    private var newsDate: TextView? = null

    private var picOne: ImageView? = null
    private var newsOne: TextView? = null
    private var dateOne: TextView? = null

    private var picTwo: ImageView? = null
    private var newsTwo: TextView? = null
    private var dateTwo: TextView? = null

    private var categoryName: TextView? = null
    private var categoryNameOne: TextView? = null
    private var categoryNameTwo: TextView? = null

    /**
     * Index of the trending page now shown. onPageSelected writes it when the user swipes, and
     * SwitchTask increments it, so auto-advance carries on from wherever the user left the pager.
     */
    private var page: Int = 0
    /**
     * Replaced after every successful load; the previous timer is cancelled first.
     */
    private var timer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.top_stories_fragment, container, false)

        pb = result.findViewById(R.id.pb)
        trendingListing = result.findViewById(R.id.trending)

        newsList = result.findViewById(R.id.news_list)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        newsList!!.layoutManager = layoutManager
        newsList!!.isNestedScrollingEnabled = false
        val dividerItemDecoration = DividerItemDecoration(newsList!!.context, layoutManager.orientation)
        newsList!!.addItemDecoration(dividerItemDecoration)

        picHeader = result.findViewById(R.id.pic_header)
        one = result.findViewById(R.id.one)
        header = result.findViewById(R.id.header)
        two = result.findViewById(R.id.two)
        newsHeader = result.findViewById(R.id.news_header)
        newsDate = result.findViewById(R.id.news_date)

        picOne = result.findViewById(R.id.pic_one)
        newsOne = result.findViewById(R.id.label_one)
        dateOne = result.findViewById(R.id.date_one)

        picTwo = result.findViewById(R.id.pic_two)
        newsTwo = result.findViewById(R.id.label_two)
        dateTwo = result.findViewById(R.id.date_two)

        categoryName = result.findViewById(R.id.category_name)
        categoryNameOne = result.findViewById(R.id.category_name_one)
        categoryNameTwo = result.findViewById(R.id.category_name_two)

        return result
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled only here, not on pause, so ticks keep firing while the fragment
        // is paused but not yet destroyed.
        if (timer != null) timer!!.cancel()
    }

    override fun onResume() {
        super.onResume()
        // pb is assigned in onCreateView, so no request is sent until the view has been built.
        if (pb != null) {
            showProgress()
            newsList!!.visibility = View.GONE
            // A request is sent on every resume. The plain-text body names both widgets, and the
            // result is delivered on the main thread so the callbacks can touch views directly.
            requests.add(ServiceFactory
                    .createRetrofitService(PostTopStories::class.java, getString(R.string.base_url))
                    .getTopStories(RequestBody.create("text/plain".toMediaTypeOrNull(), "slideshow,mostviewed"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ it ->
                        if (it.data != null && !it.data!!.isEmpty()) {
                            // Chooses each widget by its type rather than its position. For
                            // example, data = [slideshow, mostviewed] gives mostViewed = data[1]
                            // and slideShow = data[0]. If the first entry is not the wanted type,
                            // a second entry is needed.
                            val mostViewed: Composed = if (it.data!![0].type == "api_widget_mostviewed") it.data!![0] else it.data!![1]
                            val slideShow: Composed = if (it.data!![0].type == "api_widget_slideshow") it.data!![0] else it.data!![1]

                            // The most-viewed list must hold at least three stories here, one for
                            // each header card.
                            val section0 = mostViewed.data!![0]

                            // Category and image are optional. When one is missing, that view
                            // is cleared of what it showed before, while date and label are always
                            // set.
                            if (section0.categories != null && !section0.categories!!.isEmpty()) categoryName!!.text = section0.categories!![0] else categoryName!!.text = ""
                            // When there is no image, the pending load is cancelled before the
                            // drawable is cleared, so an earlier request cannot fill the view
                            // later.
                            if (section0.images != null && section0.images!!.size > 0) Picasso.get().load(section0.images!![0]).fit().centerCrop().into(picHeader)
                            else { Picasso.get().cancelRequest(picHeader!!); picHeader!!.setImageDrawable(null) }
                            newsDate!!.text = Methods.dateFormatterString(section0.date)
                            newsHeader!!.text = section0.label

                            val section1 = mostViewed.data!![1]

                            if (section1.categories != null && !section1.categories!!.isEmpty()) categoryNameOne!!.text = section1.categories!![0] else categoryNameOne!!.text = ""
                            if (section1.images != null && section1.images!!.size > 0) Picasso.get().load(section1.images!![0]).fit().centerCrop().into(picOne)
                            else { Picasso.get().cancelRequest(picOne!!); picOne!!.setImageDrawable(null) }
                            dateOne!!.text = Methods.dateFormatterString(section1.date)
                            newsOne!!.text = section1.label

                            val section2 = mostViewed.data!![2]

                            if (section2.categories != null && !section2.categories!!.isEmpty()) categoryNameTwo!!.text = section2.categories!![0] else categoryNameTwo!!.text = ""
                            if (section2.images != null && section2.images!!.size > 0) Picasso.get().load(section2.images!![0]).fit().centerCrop().into(picTwo)
                            else { Picasso.get().cancelRequest(picTwo!!); picTwo!!.setImageDrawable(null) }
                            dateTwo!!.text = Methods.dateFormatterString(section2.date)
                            newsTwo!!.text = section2.label

                            // Each listener captures its own section object, so a click still
                            // opens the right story after the first three are removed from the
                            // list below. Each load replaces these listeners.
                            one!!.setOnClickListener {
                                val intent = Intent(context, NewsDetailsActivity::class.java)
                                intent.putExtra("entityID", section1.entityID)
                                startActivity(intent)
                            }

                            header!!.setOnClickListener {
                                val intent = Intent(context, NewsDetailsActivity::class.java)
                                intent.putExtra("entityID", section0.entityID)
                                startActivity(intent)
                            }

                            two!!.setOnClickListener {
                                val intent = Intent(context, NewsDetailsActivity::class.java)
                                intent.putExtra("entityID", section2.entityID)
                                startActivity(intent)
                            }

                            // The first three stories are shown in the header cards, the rest go to the list
                            mostViewed.data!!.removeAt(0)
                            // Each removeAt(0) shifts the list left, so three calls drop the
                            // original indices 0 to 2. For example, 10 stories leave 7, starting
                            // with the original fourth.
                            mostViewed.data!!.removeAt(0)
                            mostViewed.data!!.removeAt(0)

                            // The adapter receives the trimmed list object itself.
                            newsList!!.adapter = NewsListAdapter(context!!, mostViewed.data!!)
                            trendingListing!!.adapter = TrendingPagerAdapter(context!!, slideShow.data!!)

                            // Cancelling first keeps repeated resumes from stacking several timers
                            // that would each advance the pager.
                            timer?.cancel()
                            timer = Timer()
                            // The first tick comes after 3000 ms, so the first page shows as long
                            // as the others, then one every 3000 ms on the timer's own thread.
                            timer!!.scheduleAtFixedRate(SwitchTask(), 3000, 3000)

                            // Another listener is added on every successful load; all of them
                            // write the same position into page.
                            trendingListing!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                                }

                                override fun onPageSelected(position: Int) {
                                    page = position
                                }

                                override fun onPageScrollStateChanged(state: Int) {

                                }
                            })
                        }
                        // This also runs when data is null or empty, so the list is shown again
                        // with whatever adapter it already had.
                        newsList!!.visibility = View.VISIBLE
                        hideProgress()

                    }, { error ->
                        hideProgress()
                        // On failure the list stays GONE, because only the success path restores
                        // its visibility.
                        error.printStackTrace()
                    }))
        }
    }

    // Periodically advances the trending pager on the UI thread, going back to the first page after page 9
    // or the last page
    inner class SwitchTask : TimerTask() {
        /**
         * Runs on the timer's thread. When the fragment is detached, activity is null and the tick
         * is skipped; otherwise the pager change is posted to the UI thread.
         */
        override fun run() {
            if (activity != null) activity!!.runOnUiThread {
                // The limit is the smaller of 9 and the last index. With 5 pages the limit is 4,
                // so page 4 wraps to 0. With 15 pages the limit is 9, so page 9 wraps to 0. With
                // one page the limit is 0, and the pager is always set back to 0.
                if (page >= minOf(9, trendingListing!!.adapter!!.count - 1)) {
                    trendingListing!!.currentItem = 0
                } else {
                    // Pre-increment updates page before the call. onPageSelected then writes the
                    // same value back.
                    trendingListing!!.setCurrentItem(++page)
                }
            }
        }
    }
}

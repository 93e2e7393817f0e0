/*
 * Drives the home screen's news lists against StubServer and checks both what the lists show and
 * which story each tap opens. Each test launches the home activity through the AppTest helpers and
 * waits with idleUntil for the asynchronous loads. It then reads views by id, and opened clicks a
 * view and reads the entityID extra of the next started intent. StubServer.requests is cleared
 * before every test, so the paging and single-request checks count only the calls made by that
 * test. One test swaps RxJava's new-thread scheduler for a TestScheduler, which holds network
 * answers until the activity is gone, and resets the plugins afterwards.
 */
package com.elbevio.malayalamnews

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elbevio.malayalamnews.adapters.NewsListAdapter
import com.elbevio.malayalamnews.adapters.RelatedListAdapter
import com.elbevio.malayalamnews.fragments.SaudiNewsFragment
import com.elbevio.malayalamnews.fragments.TabFragment
import com.elbevio.malayalamnews.fragments.TopStoriesFragment
import com.elbevio.malayalamnews.models.Related
import com.elbevio.malayalamnews.models.Section
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stub.StubServer
import java.util.Date

class NewsListsTest : AppTest() {

    /**
     * The request log is a list inside a server object that lives for the whole JVM. Without this
     * clear, pagesAsked and the single() checks would also see calls made by earlier tests.
     */
    @Before
    fun clear() = StubServer.requests.clear()

    private fun label(row: View) = row.findViewById<TextView>(R.id.news_label).text.toString()

    /**
     * Clicks the view, then returns the entityID extra of the intent that the click started. The
     * result is null when that intent carries no such extra.
     */
    private fun opened(view: View): String? {
        view.performClick()
        return nextStarted().getStringExtra("entityID")
    }

    @Test
    fun topStoriesShowMostViewedCardsListAndTurningSlideshow() {
        val home = launch().get()
        val text = { id: Int -> home.findViewById<TextView>(id).text.toString() }
        // A filled header is the sign that the top stories answer has been applied to the screen.
        idleUntil("top stories") { text(R.id.news_header).isNotEmpty() }
        assertEquals(listOf("Umrah pilgrims from Kerala rise", "Water supply cut for two days", "Malayali association holds Onam in Riyadh"),
            listOf(text(R.id.news_header), text(R.id.label_one), text(R.id.label_two)))
        assertEquals("Saudi Arabia", text(R.id.category_name))
        assertEquals("09 Dec 2026, 04:00 AM", text(R.id.news_date))
        val list = home.findViewById<RecyclerView>(R.id.news_list)
        // StubServer's mostviewed widget sends at most ten stories, sorted by views. With three of
        // them shown in the header and the two cards, seven are expected in this list.
        assertEquals(7, list.adapter!!.itemCount)
        val trending = home.findViewById<ViewPager>(R.id.trending)
        assertEquals(7, trending.adapter!!.count)
        // The wait passes only if the pager advances to page 1 by itself, since no swipe is made.
        idleUntil("the slideshow turns") { trending.currentItem == 1 }

        // The taps check, in order, the header card, the two side cards, the first list row and
        // the first slideshow page. Each is checked against the id that reaches the details
        // screen.
        assertEquals("1027", opened(home.findViewById(R.id.header)))
        assertEquals("1013", opened(home.findViewById(R.id.one)))
        assertEquals("1026", opened(home.findViewById(R.id.two)))
        assertEquals("1012", opened(list.findViewHolderForAdapterPosition(0)!!.itemView))
        assertEquals("1005", opened(trending.getChildAt(0)))
    }

    @Test
    fun topStoriesAnsweredAfterHomeClosesReachNoView() {
        saveMenu(Date(), "Home", "Favorites", "Settings")
        // The requests wait until the test lets them run
        val network = TestScheduler()
        // Every Schedulers.newThread() lookup now returns this one TestScheduler. Work subscribed
        // on it runs only when triggerActions is called.
        RxJavaPlugins.setNewThreadSchedulerHandler { network }
        try {
            val home = launch()
            val tabs = home.get().supportFragmentManager.findFragmentById(R.id.frame) as TabFragment
            // The wait finds the resumed Top Stories fragment inside the tab fragment's child
            // manager. That is the point at which its request has been queued on the held
            // scheduler.
            idleUntil("top stories asked") { tabs.childFragmentManager.fragments.any { it is TopStoriesFragment && it.isResumed } }
            val header = home.get().findViewById<TextView>(R.id.news_header)
            // The activity is destroyed while its answer is still held back.
            home.pause().stop().destroy()
            // Runs the held requests. Idling the main looper then delivers anything they posted
            // back to it.
            network.triggerActions()
            shadowOf(Looper.getMainLooper()).idle()
            // The late answer must leave the destroyed screen's header untouched.
            assertEquals("", header.text.toString())
        } finally {
            // Resetting in finally restores the real schedulers for later tests, even when an
            // assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun recycledRowsOfStoriesWithNoPictureShowNone() {
        // The story is built with every optional field null, its picture among them. Each adapter
        // is used directly, with a bare FrameLayout as parent.
        val news = NewsListAdapter(app, listOf(Section("1", "No picture", null, null, null, null, null, null)))
        val related = RelatedListAdapter(app, listOf(Related("1", "No picture", null)), object : RelatedListAdapter.OnItemClickedListener {
            override fun onItemClicked(item: Related) {}
        })
        for (adapter in listOf(news, related)) {
            val row = adapter.onCreateViewHolder(FrameLayout(app), 0)
            val picture = row.itemView.findViewById<ImageView>(R.id.news_image)
            // The picture of the story this row showed before
            picture.setImageResource(R.drawable.star_on)
            adapter.onBindViewHolder(row, 0)
            // A recycled row keeps its ImageView, so binding a story with no picture must clear
            // the earlier drawable.
            assertNull(picture.drawable)
        }
    }

    /**
     * Waits for the tab fragment and selects the second tab (index 1) so that the Saudi fragment
     * exists. It then waits until that fragment's list is visible with at least one row. single()
     * fails if there is no SaudiNewsFragment or more than one.
     */
    private fun saudiNewsList(home: HomePageActivity): RecyclerView {
        idleUntil("tabs") { home.supportFragmentManager.findFragmentById(R.id.frame) is TabFragment }
        val tabs = home.supportFragmentManager.findFragmentById(R.id.frame) as TabFragment
        home.findViewById<ViewPager>(R.id.pager).currentItem = 1
        val saudi = tabs.childFragmentManager.fragments.filterIsInstance<SaudiNewsFragment>().single()
        val list = saudi.view!!.findViewById<RecyclerView>(R.id.news_list)
        idleUntil("latest news") { list.visibility == View.VISIBLE && list.childCount > 0 }
        return list
    }

    @Test
    fun saudiNewsTabListsTheLatestStories() {
        val list = saudiNewsList(launch().get())
        assertEquals(10, list.adapter!!.itemCount)
        assertEquals("Metro rail survey begins in the capital", label(list.getChildAt(0)))
        assertEquals("1001", opened(list.getChildAt(0)))
        // For /api/latest, StubServer treats page 1 as the first page and forces a limit of 10.
        // The call must be made exactly once.
        assertEquals("/api/latest?page=1", StubServer.requests.single { it.startsWith("/api/latest") })
    }

    @Test
    fun comingBackToSaudiNewsListsEachStoryOnce() {
        val home = launch()
        val list = saudiNewsList(home.get())
        // Runs the activity through stop and restart, which makes the Saudi tab ask for the latest
        // stories a second time.
        home.pause().stop().restart().start().resume()
        idleUntil("reloaded") { StubServer.requests.count { it.startsWith("/api/latest") } == 2 && list.visibility == View.VISIBLE }
        // Still ten rows after two identical answers, so the reload replaces the list rather than
        // appending to it.
        assertEquals(10, list.adapter!!.itemCount)
    }

    /**
     * Taps the menu entry (group, optional child) and waits until the home screen's news list has
     * an adapter.
     */
    private fun listing(group: Int, child: Int?): RecyclerView {
        val home = launch().get()
        tapMenu(home, group, child)
        idleUntil("listing") { home.findViewById<RecyclerView>(R.id.news_list)?.adapter != null }
        return home.findViewById(R.id.news_list)
    }

    /**
     * Gives the page numbers asked for the given section id, oldest first. For example,
     * "/api/listing?id=11&limit=10&page=1" yields "1". The trailing "&" keeps id 1 from matching
     * id 11.
     */
    private fun pagesAsked(id: String) = StubServer.requests.filter { it.startsWith("/api/listing?id=$id&") }.map { it.substringAfter("page=") }

    @Test
    fun sectionListingLoadsMorePagesOnScrollUntilTheTotal() {
        val list = listing(1, 0)
        assertEquals(10, list.adapter!!.itemCount)
        assertEquals(0, list.adapter!!.getItemViewType(0))
        assertEquals("Metro rail survey begins in the capital", label(list.getChildAt(0)))
        list.scrollBy(0, 100000)
        // The second page brings the remaining four stories of a section that holds fourteen: 10 +
        // 4 = 14.
        idleUntil("page 1") { list.adapter!!.itemCount == 14 }
        list.scrollBy(0, 100000)
        // A condition that is always true just runs one idle pass, letting any request set off by
        // the scroll go out.
        idleUntil("the end") { true }
        // The second scroll, made with all fourteen stories loaded, must ask for no third page.
        assertEquals(listOf("0", "1"), pagesAsked("11"))
        assertEquals("1014", opened(list.getChildAt(list.childCount - 1)))
    }

    @Test
    fun listingWithinOnePageAsksNoMore() {
        // The third group has no children, and its section (id 3) holds three stories, fewer than
        // one page.
        val list = listing(3, null)
        list.scrollBy(0, 100000)
        idleUntil("scrolled") { true }
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("0"), pagesAsked("3"))
    }
}

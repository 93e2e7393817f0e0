/*
 * Exercises SearchActivity against StubServer's /api/search. Before each test the request log is
 * cleared and a fresh activity is started. searchFor types the text and fires the keyboard's
 * search action. It then waits until exactly one more search request has been served and the
 * progress bar is gone. list, form and searches are getters, so every access reads the current
 * activity and the current log.
 */
package com.elbevio.malayalamnews

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stub.StubServer

class SearchTest : AppTest() {
    private lateinit var search: SearchActivity
    private val list get() = search.findViewById<RecyclerView>(R.id.list)
    private val form get() = search.findViewById<View>(R.id.search_layout)
    private val searches get() = StubServer.requests.filter { it.startsWith("/api/search") }

    @Before
    fun open() {
        StubServer.requests.clear()
        search = start(SearchActivity::class.java).get()
    }

    private fun searchFor(text: String) {
        // The count taken before the action lets the wait tell this search's request apart from
        // earlier ones.
        val asked = searches.size
        search.findViewById<EditText>(R.id.search_text).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil("search answered") { searches.size == asked + 1 && search.findViewById<View>(R.id.pb).visibility == View.GONE }
    }

    @Test
    fun searchShowsResultsWithCountPagesOnScrollAndBackReturnsToTheForm() {
        searchFor("officials said")
        // The count shows the total sent by the server, 39, while only the first ten rows are
        // loaded.
        assertEquals("39 results", search.findViewById<TextView>(R.id.number_search_results).text.toString())
        assertEquals(View.GONE, form.visibility)
        assertEquals(10, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        assertEquals("1001", nextStarted().getStringExtra("entityID"))
        list.scrollBy(0, 100000)
        idleUntil("page 1") { list.adapter!!.itemCount == 20 }
        // Scrolling to the end asks for page 1 with a limit of 10, which takes the list from 10 to
        // 20 rows. The space in the text arrives encoded as %20.
        assertEquals("/api/search?text=officials%20said&limit=10&page=1", searches.last())

        // The first back press hides the results and shows the form without finishing. Only the
        // second press finishes the activity.
        search.onBackPressed()
        assertEquals(View.VISIBLE, form.visibility)
        assertEquals(View.GONE, list.visibility)
        assertFalse(search.isFinishing)
        search.onBackPressed()
        assertTrue(search.isFinishing)
    }

    @Test
    fun aNewSearchStartsFromItsFirstPageWithNoEarlierResults() {
        searchFor("officials said")
        search.onBackPressed()
        searchFor("Riyadh")
        assertEquals("2 results", search.findViewById<TextView>(R.id.number_search_results).text.toString())
        assertEquals(2, list.adapter!!.itemCount)
        // Two rows and page 0 show that the new search dropped the earlier results and started its
        // paging over.
        assertEquals("/api/search?text=Riyadh&limit=10&page=0", searches.last())
    }

    @Test
    fun emptyTextWarnsAndSendsNothing() {
        // Text made only of spaces counts as empty.
        search.findViewById<EditText>(R.id.search_text).apply { setText("   ") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil("toast") { ShadowToast.getTextOfLatestToast() == search.getString(R.string.enter_text_search) }
        assertTrue(searches.isEmpty())
    }

    @Test
    fun searchWithNoMatchShowsNoList() {
        // No story matches, so the result list stays hidden and the form stays on screen.
        searchFor("zzzz")
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, form.visibility)
    }
}

/*
 * Robolectric tests of the story screen and the favorites list, run against the stub server and
 * the fresh database AppTest provides. Most tests open NewsDetailsActivity with an entityID extra
 * and wait on the main looper for the story. They then check its text, related links, favorite
 * star, sharing, font cycling and back handling. Other tests cover missing ids, unknown stories,
 * the date formatter and the two-column favorites grid.
 */
package com.elbevio.malayalamnews

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbevio.malayalamnews.models.Section
import com.elbevio.malayalamnews.utils.Methods
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

class DetailsTest : AppTest() {

    /**
     * Starts the screen with the id as an extra, or with no extra at all when the id is null, and
     * returns the created activity.
     */
    private fun story(entityID: String?) = start(NewsDetailsActivity::class.java,
        Intent(app, NewsDetailsActivity::class.java).apply { if (entityID != null) putExtra("entityID", entityID) }).get()

    /**
     * Reads which drawable resource the favorite icon was last set from, to tell star_on from
     * star_off.
     */
    private fun star(details: NewsDetailsActivity) = shadowOf(details.findViewById<ImageView>(R.id.favorite).drawable).createdFromResId

    @Test
    fun storyShowsItsPartsAndKeepsFavoriteShareFontAndHistory() {
        val details = story("1012")
        val text = { id: Int -> details.findViewById<TextView>(id).text.toString() }
        // The story arrives from the stub server asynchronously, so the test waits until the title
        // is filled in.
        idleUntil("story") { text(R.id.news_label).isNotEmpty() }
        assertEquals("Film festival opens with \"Malayalam classic\"", text(R.id.news_label))
        // Date and author share one line, separated by two spaces, with the date in the dd MMM
        // yyyy, hh:mm a form.
        assertEquals("13 Dec 2026, 01:00 PM  Joseph Mathew", text(R.id.date))
        assertEquals("Thiruvananthapuram", text(R.id.category_name))
        val content = details.findViewById<WebView>(R.id.news_content)
        assertTrue(shadowOf(content).lastLoadDataWithBaseURL.data.contains("href=\"http://localhost:18089/story/1012\""))
        val related = details.findViewById<RecyclerView>(R.id.related)
        assertEquals(3, related.adapter!!.itemCount)
        // Tapping the second related story asks to open that story by its entityID, here 1002.
        related.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("1002", nextStarted().getStringExtra("entityID"))

        val fav = details.findViewById<ImageView>(R.id.favorite)
        assertEquals(R.drawable.star_off, star(details))
        fav.performClick()
        // The saved favorite keeps the label as the server sent it, with entities undecoded, while
        // the screen shows it decoded.
        assertEquals("Film festival opens with &quot;Malayalam classic&quot;", db.getNews("1012")!!.label)
        // A second screen for the same story reads the star's state from the database.
        assertEquals(R.drawable.star_on, star(story("1012")))
        fav.performClick()
        assertNull(db.getNews("1012"))

        details.findViewById<ImageView>(R.id.share).performClick()
        assertEquals("http://portal.example/node/1012", nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val font = details.findViewById<ImageView>(R.id.font)
        val label = details.findViewById<TextView>(R.id.news_label)
        // Five taps give 18, 19, 20, 15, 18 sp, measured as pixels divided by scaledDensity. The
        // sizes cycle with period four, wrapping from 20 back to 15.
        assertEquals(listOf(18f, 19f, 20f, 15f, 18f), (1..5).map { font.performClick(); label.textSize / label.resources.displayMetrics.scaledDensity })

        // The story's page, then a link followed in it, as the WebView's engine records them
        shadowOf(content).pushEntryToHistory("file:///android_res/")
        shadowOf(content).pushEntryToHistory("http://localhost:18089/story/1012")
        // While the WebView has history, back steps within it instead of closing the screen. The
        // second press finds no history left and finishes the activity.
        details.onBackPressed()
        assertFalse(details.isFinishing)
        details.onBackPressed()
        assertTrue(details.isFinishing)
    }

    @Test
    fun emptyOrMissingIdShowsTheErrorAndCloses() {
        // Both an empty id and a missing extra must close the screen immediately and show the
        // error toast.
        for (entityID in listOf("", null)) {
            // Resetting here keeps the second round from passing on the first round's toast.
            ShadowToast.reset()
            assertTrue(story(entityID).isFinishing)
            assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun unknownStoryShowsTheError() {
        val details = story("999")
        // No story comes back for 999, so the error toast appears and the title stays empty.
        idleUntil("error") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error) }
        assertEquals("", details.findViewById<TextView>(R.id.news_label).text.toString())
    }

    @Test
    fun dateLineFormatsTheServersDates() {
        // Worked example: 16:00 on 2026-12-05 becomes 04:00 PM. Null gives an empty string, and
        // unparseable text comes back unchanged.
        assertEquals("05 Dec 2026, 04:00 PM", Methods.dateFormatterString("2026-12-05 16:00:00"))
        assertEquals("", Methods.dateFormatterString(null))
        assertEquals("yesterday", Methods.dateFormatterString("yesterday"))
    }

    @Test
    fun favoritesShowInTwoColumnsStarRemovesTapOpens() {
        // Two favorites are saved straight into the database before launch, so the list has rows
        // without any network call.
        for (id in listOf("7", "8")) db.insertFavoriteNews(Section(id, "Story $id", null, null, null, "2026-12-05 16:00:00", listOf("Kerala"), null))
        val home = launch().get()
        tapMenu(home, menuOf(home).indexOf("Favorites"))
        // The favorites list view exists only after the tap is handled, so the test waits for it.
        idleUntil("favorites") { home.findViewById<RecyclerView>(R.id.favorites_list) != null }
        val list = home.findViewById<RecyclerView>(R.id.favorites_list)
        idleUntil("rows") { list.childCount == 2 }
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        list.getChildAt(1).findViewById<TextView>(R.id.news_label).performClick()
        assertEquals("8", nextStarted().getStringExtra("entityID"))
        // Tapping the star on the first row removes story 7 from both the adapter and the
        // database.
        list.getChildAt(0).findViewById<ImageView>(R.id.favorite).performClick()
        idleUntil("removed") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("8"), db.fetchAllFavorites().map { it.entityID })
    }
}

/*
 * Robolectric tests of the home screen's drawer menu. They check when the menu is fetched from the
 * stub server or reused from the database, and which screen each drawer entry opens. Freshness is
 * tested by saving a menu with a past date and counting the /api/sections requests the stub server
 * logged.
 */
package com.elbevio.malayalamnews

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elbevio.malayalamnews.fragments.FavoritesFragment
import com.elbevio.malayalamnews.fragments.NewsListingFragment
import com.elbevio.malayalamnews.fragments.SettingsFragment
import com.elbevio.malayalamnews.fragments.TabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.StubServer
import java.util.Date

class HomeTest : AppTest() {
    /**
     * One hour in milliseconds, used to backdate saved menus.
     */
    private val hour = 3600 * 1000L
    private val stubMenu = listOf("Home", "Kerala", "Gulf", "India", "Sports", "Business", "Favorites", "Settings")

    private fun sectionRequests() = StubServer.requests.count { it == "/api/sections" }

    @Test
    fun menuIsFetchedSavedAndReusedTheSameDay() {
        StubServer.requests.clear()
        // The first launch with an empty database fetches the menu and saves it whole, children
        // included.
        assertEquals(stubMenu, menuOf(launch().get()))
        assertEquals(stubMenu, db.fetchAllSections().map { it.name })
        assertEquals(listOf("Thiruvananthapuram", "Kochi"), db.fetchAllSections()[1].children!!.map { it.name })
        assertEquals(stubMenu, menuOf(launch().get()))
        // The second launch reuses the saved menu, so only one sections request reaches the stub.
        assertEquals(1, sectionRequests())
    }

    @Test
    fun menuSavedUnderADayAgoIsUsed() {
        StubServer.requests.clear()
        // A menu dated 20 hours ago is still fresh: it is shown as saved and no request is made.
        saveMenu(Date(Date().time - 20 * hour), "Home", "Saved", "Favorites", "Settings")
        assertEquals(listOf("Home", "Saved", "Favorites", "Settings"), menuOf(launch().get()))
        assertEquals(0, sectionRequests())
    }

    @Test
    fun menuSavedADayAgoIsFetchedAgainAndReplaced() {
        // A menu 30 hours old is fetched again, and the database rows are replaced with the stub's
        // menu.
        saveMenu(Date(Date().time - 30 * hour), "Home", "Old", "Sports", "Favorites", "Settings")
        assertEquals(stubMenu, menuOf(launch().get()))
        assertEquals(stubMenu, db.fetchAllSections().map { it.name })
    }

    @Test
    fun drawerOpensSectionsFavoritesSettingsAndBackReturnsHome() {
        val home = launch().get()
        val names = menuOf(home)
        val shown = { home.supportFragmentManager.findFragmentById(R.id.frame) as Fragment }
        val title = home.findViewById<TextView>(R.id.menu_title)
        val listingOf = { (shown() as NewsListingFragment).arguments!!.getString("id") }

        // Kerala's first child opens a listing for its id 11 and hides the logo.
        tapMenu(home, names.indexOf("Kerala"), 0)
        assertEquals("11", listingOf())
        assertEquals(View.GONE, home.findViewById<View>(R.id.logo).visibility)
        tapMenu(home, names.indexOf("India"))
        assertEquals("3", listingOf())
        assertEquals("India", title.text.toString())
        tapMenu(home, names.indexOf("Favorites"))
        assertTrue(shown() is FavoritesFragment)
        // The favorites list has no adapter while the fresh database holds no favorites.
        assertNull(home.findViewById<RecyclerView>(R.id.favorites_list).adapter)
        tapMenu(home, names.indexOf("Settings"))
        assertTrue(shown() is SettingsFragment)
        assertEquals("Settings", title.text.toString())
        // Group 0 is Home, which brings back the tabs and the weather strip.
        tapMenu(home, 0)
        assertTrue(shown() is TabFragment)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.weather_details).visibility)

        tapMenu(home, names.indexOf("Sports"))
        // Back from a section returns to the tabs first. A second back finishes the activity.
        home.onBackPressed()
        idleUntil("home") { shown() is TabFragment }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.logo).visibility)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}

/*
 * Checks that a start with a saved five-entry menu shows that menu in order, and exactly the two
 * fixed tabs, Top Stories and Saudi News.
 */
package com.elbevio.malayalamnews

import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class StartTest : AppTest() {

    @Test
    fun startShowsTheSavedMenuAndTheTabs() {
        saveMenu(Date(), "Home", "Kerala", "Sports", "Favorites", "Settings")
        val home = launch().get()
        idleUntil("tabs") { home.findViewById<TabLayout>(R.id.tabs) != null }
        assertEquals(listOf("Home", "Kerala", "Sports", "Favorites", "Settings"), menuOf(home))
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Top Stories", "Saudi News"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}

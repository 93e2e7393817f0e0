package com.elbevio.malayalamnews

import android.widget.ExpandableListView
import com.elbevio.malayalamnews.models.ParentSection
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class StartTest : AppTest() {

    @Test
    fun startShowsTheSavedMenuAndTheTabs() {
        saveMenu(Date(), "Home", "Kerala", "Sports", "Favorites", "Settings")
        val home = launch().get()
        val menu = home.findViewById<ExpandableListView>(R.id.list_menu)
        idleUntil("tabs") { home.findViewById<TabLayout>(R.id.tabs) != null }
        val names = (0 until menu.expandableListAdapter.groupCount).map { (menu.expandableListAdapter.getGroup(it) as ParentSection).name }
        assertEquals(listOf("Home", "Kerala", "Sports", "Favorites", "Settings"), names)
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Top Stories", "Saudi News"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}

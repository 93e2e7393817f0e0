/*
 * Supplies a ViewPager with exactly two pages: position 0 gets a new TopStoriesFragment and any
 * other position gets a SaudiNewsFragment. Page titles are read from titles by position, so the
 * list needs at least two entries.
 */
package com.elbevio.malayalamnews.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elbevio.malayalamnews.fragments.SaudiNewsFragment
import com.elbevio.malayalamnews.fragments.TopStoriesFragment

class TabAdapter(fm: FragmentManager, private var titles: List<String>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(i: Int): Fragment {
        return if (i == 0) TopStoriesFragment() else SaudiNewsFragment()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getCount(): Int {
        return 2
    }
}

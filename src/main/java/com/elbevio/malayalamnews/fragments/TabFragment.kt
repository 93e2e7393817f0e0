/*
 * Hosts a two-tab pager, "Top Stories" and "Saudi News", with the tabs linked to the pager.
 */
package com.elbevio.malayalamnews.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.elbevio.malayalamnews.R
import com.elbevio.malayalamnews.adapters.TabAdapter

class TabFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.tab_fragment, container, false)
        val tabs = v.findViewById<TabLayout>(R.id.tabs)
        val pager = v.findViewById<ViewPager>(R.id.pager)
        val titles = listOf("Top Stories", "Saudi News")
        // childFragmentManager ties the page fragments to this fragment rather than to the
        // activity.
        pager.adapter =
            TabAdapter(childFragmentManager, titles)
        // Grey for unselected tabs, white for the selected one.
        tabs.setTabTextColors(Color.parseColor("#585858"), Color.parseColor("#ffffff"))
        // This is called after the adapter is set, because the tabs are built from the pager's
        // adapter.
        tabs.setupWithViewPager(pager)
        return v
    }

}

/*
 * Builds ViewPager pages from a list of trending sections, each showing a numbered label and a
 * formatted date. instantiateItem inflates trending_item, adds it to the container and returns the
 * view itself as the page key. isViewFromObject compares that key by identity, and destroyItem
 * removes it. Tapping a page opens NewsDetailsActivity with that section's entityID.
 */
package com.elbevio.malayalamnews.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.elbevio.malayalamnews.NewsDetailsActivity
import com.elbevio.malayalamnews.R
import com.elbevio.malayalamnews.models.Section
import com.elbevio.malayalamnews.utils.Methods

open class TrendingPagerAdapter(private var context: Context, trending: List<Section>) : PagerAdapter() {

    /**
     * The property is public and nullable, but getCount and instantiateItem dereference it with
     * !!, so it must stay non-null while the pager uses this adapter.
     */
    var trending: List<Section>? = trending

    private val mLayoutInflater: LayoutInflater

    init {
        mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return trending!!.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj as LinearLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val itemView = mLayoutInflater.inflate(R.layout.trending_item, container, false)

        val trendingLabel: TextView = itemView.findViewById(R.id.trending_text)
        val index: TextView = itemView.findViewById(R.id.index)
        val date: TextView = itemView.findViewById(R.id.trending_date)

        val model = trending!![position]
        trendingLabel.text = model.label
        // Numbering is one-based: position 0 shows "1.".
        index.text = (position + 1).toString() + "."
        date.text = Methods.dateFormatterString(model.date)

        itemView.setOnClickListener {
            val intent = Intent(context, NewsDetailsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("entityID", model.entityID)
            context.startActivity(intent)
        }

        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast requires the page object to be the LinearLayout view returned by
        // instantiateItem.
        container.removeView(obj as LinearLayout)
    }

}

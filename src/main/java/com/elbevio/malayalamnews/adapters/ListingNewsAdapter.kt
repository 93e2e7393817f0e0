/*
 * Feeds a RecyclerView with news sections where the first item is drawn with a larger header
 * layout and every later item with the regular news row. getItemViewType marks position 0 with
 * view type 0 and the rest with 1, onCreateViewHolder inflates the matching layout from that type,
 * and onBindViewHolder casts the holder back by the same position test, so the three must stay in
 * step. Both row kinds fill the same fields and open NewsDetailsActivity with the section's
 * entityID when tapped. addItems swaps in a whole new list and redraws everything.
 */
package com.elbevio.malayalamnews.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.elbevio.malayalamnews.NewsDetailsActivity
import com.elbevio.malayalamnews.R
import com.elbevio.malayalamnews.models.Section
import com.elbevio.malayalamnews.utils.Methods

class ListingNewsAdapter(context: Context, sections: List<Section>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the view type number used for the header row; every other row uses 1.
     */
    private var header = 0
    private var context: Context? = null
    private var sections: List<Section>? = null
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // For a list of five sections, type 0 arrives once for position 0 and yields a ViewHeader,
        // while positions 1 to 4 arrive as type 1 and get ViewItem holders.
        return if (i != header) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.news_item, parent, false)
            ViewItem(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.news_header, parent, false)
            ViewHeader(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val section = sections!![position]
        // This cast holds because getItemViewType gave position 0 the header type, and
        // onCreateViewHolder builds a ViewHeader for that type.
        if (position == 0) {
            val viewItem = holder as ViewHeader
            viewItem.newsLabel.text = section.label
            if (section.images != null && section.images!!.isNotEmpty()) {
                Picasso.get().load(section.images!![0]).fit().centerCrop().into(viewItem.newsImage)
            } else {
                Picasso.get().cancelRequest(viewItem.newsImage)
                viewItem.newsImage.setImageDrawable(null)
            }
            viewItem.date.text = Methods.dateFormatterString(section.date)
            if (section.categories != null && section.categories!!.isNotEmpty()) {
                viewItem.categoryName.text = section.categories!![0]
            } else {
                viewItem.categoryName.text = ""
            }
            // The listener captures this bind's section, so rebinding a recycled row replaces it
            // with one for the new section.
            viewItem.layout.setOnClickListener {
                val intent = Intent(context, NewsDetailsActivity::class.java)
                // Set because the stored context may not be an Activity, and starting an activity
                // from another kind of context needs a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("entityID", section.entityID)
                context!!.startActivity(intent)
            }
        } else {
            val viewItem = holder as ViewItem
            viewItem.newsLabel.text = section.label
            if (section.images != null && section.images!!.isNotEmpty()) {
                Picasso.get().load(section.images!![0]).fit().centerCrop().into(viewItem.newsImage)
            } else {
                Picasso.get().cancelRequest(viewItem.newsImage)
                viewItem.newsImage.setImageDrawable(null)
            }
            viewItem.date.text = Methods.dateFormatterString(section.date)
            if (section.categories != null && section.categories!!.isNotEmpty()) {
                viewItem.categoryName.text = section.categories!![0]
            } else {
                viewItem.categoryName.text = ""
            }
            viewItem.layout.setOnClickListener {
                val intent = Intent(context, NewsDetailsActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("entityID", section.entityID)
                context!!.startActivity(intent)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) header else 1
    }

    /**
     * The list reference is replaced rather than appended to, and the full refresh rebinds every
     * position, including the header at 0.
     */
    fun addItems(sections: List<Section>) {
        this.sections = sections
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return sections!!.size
    }

    private class ViewItem internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val newsImage: ImageView
        val newsLabel: TextView
        val date: TextView
        val categoryName: TextView
        val layout: LinearLayout

        init {
            newsImage = itemView.findViewById(R.id.news_image)
            newsLabel = itemView.findViewById(R.id.news_label)
            date = itemView.findViewById(R.id.date)
            categoryName = itemView.findViewById(R.id.category_name)
            layout = itemView.findViewById(R.id.layout)
        }
    }

    private class ViewHeader internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val newsImage: ImageView
        val newsLabel: TextView
        val date: TextView
        val categoryName: TextView
        val layout: LinearLayout

        init {
            newsImage = itemView.findViewById(R.id.news_image)
            newsLabel = itemView.findViewById(R.id.news_label)
            date = itemView.findViewById(R.id.date)
            categoryName = itemView.findViewById(R.id.category_name)
            layout = itemView.findViewById(R.id.layout)
        }
    }

    init {
        this.context = context
        this.sections = sections
    }
}

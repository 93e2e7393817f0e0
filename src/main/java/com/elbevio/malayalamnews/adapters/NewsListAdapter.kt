/*
 * Shows a list of news sections as RecyclerView rows, each with a label, the first image, a
 * formatted date and the first category. onCreateViewHolder inflates news_item into a ViewItem
 * that looks up its views once, and onBindViewHolder fills them from the Section at that position.
 * Each row also gets a click that opens NewsDetailsActivity with the section's entityID. addItems
 * swaps the whole backing list, and the adapter keeps no other state.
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

class NewsListAdapter(private var context: Context, private var sections: List<Section>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.news_item, parent, false)

        return ViewItem(view)
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val section = sections[position]

        (holder as ViewItem)
        holder.newsLabel.text = section.label
        // Only the first image is shown. A null or empty image list clears the picture a recycled
        // row still holds.
        if (section.images != null && section.images!!.isNotEmpty())
            Picasso.get()
                    .load(section.images!![0])
                    .fit()
                    .centerCrop()
                    .into(holder.newsImage)
        else {
            Picasso.get().cancelRequest(holder.newsImage)
            holder.newsImage.setImageDrawable(null)
        }

        holder.date.text = Methods.dateFormatterString(section.date)
        // Only the first category is displayed. Null or empty category lists leave it blank.
        if (section.categories != null && section.categories.isNotEmpty())
            holder.categoryName.text = section.categories[0]
        else
            holder.categoryName.text = ""
        // The listener is set again on every bind, so a recycled row opens the section it now
        // shows, not the one it held before.
        holder.layout.setOnClickListener {
            val intent = Intent(context, NewsDetailsActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity, such
            // as an application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("entityID", section.entityID)
            context.startActivity(intent)
        }
    }

    private class ViewItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val newsImage = itemView.findViewById<ImageView>(R.id.news_image)
        val newsLabel = itemView.findViewById<TextView>(R.id.news_label)
        val date = itemView.findViewById<TextView>(R.id.date)
        val categoryName = itemView.findViewById<TextView>(R.id.category_name)
        val layout = itemView.findViewById<LinearLayout>(R.id.layout)
    }

    /**
     * Replaces the list reference rather than merging into it, and notifyDataSetChanged makes
     * every visible row rebind because no changed positions are tracked.
     */
    fun addItems(sections: List<Section>) {
        this.sections = sections
        notifyDataSetChanged()
    }
}

/*
 * Lists related articles as RecyclerView rows that show a label and an optional image. Rows are
 * inflated from related_item into a ViewItem, and onBindViewHolder fills them from the Related at
 * that position. Clicks are not handled here: each row hands its Related to the
 * OnItemClickedListener given to the constructor, so the caller decides what a tap does.
 */
package com.elbevio.malayalamnews.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.elbevio.malayalamnews.R
import com.elbevio.malayalamnews.models.Related

class RelatedListAdapter(private var context: Context, private var sections: List<Related>, val listener: OnItemClickedListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.related_item, parent, false)

        return ViewItem(view)
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // RecyclerView only binds positions below getItemCount, so this index stays within
        // sections.
        val section = sections[position]

        (holder as ViewItem)

        holder.newsLabel.text = section.label
        // TextUtils.isEmpty is true for both null and "", so rows with no image URL load nothing
        // and clear the picture a recycled row still holds.
        if (!TextUtils.isEmpty(section.image))
            Picasso.get()
                    .load(section.image)
                    .fit()
                    .centerCrop()
                    .into(holder.newsImage)
        else {
            Picasso.get().cancelRequest(holder.newsImage)
            holder.newsImage.setImageDrawable(null)
        }

        // Set on each bind, so a recycled row reports the item it currently shows.
        holder.layout.setOnClickListener {
            listener.onItemClicked(section)
        }
    }

    /**
     * Callback for row taps; the implementer receives the tapped Related object itself, not its
     * position.
     */
    interface OnItemClickedListener {

        fun onItemClicked(item: Related)
    }

    private class ViewItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val newsImage: ImageView = itemView.findViewById(R.id.news_image)
        val newsLabel: TextView = itemView.findViewById(R.id.news_label)
        val layout = itemView.findViewById<LinearLayout>(R.id.layout)
    }

}

/*
 * Shows saved favorite news items in a RecyclerView and lets each row either open the full story
 * or remove the item from favorites. Binding stores the row position in the tag of every clickable
 * view, and the single onClick shared by all rows reads that tag back to find the Section. The
 * favorite button's tag carries an "image " prefix so onClick can tell removal apart from opening
 * the story. Removal deletes the item from the local database through the handle fetched in init
 * and from the list passed to the constructor, which the adapter edits in place.
 */
package com.elbevio.malayalamnews.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.elbevio.malayalamnews.NewsDetailsActivity
import com.elbevio.malayalamnews.R
import com.elbevio.malayalamnews.local.MalayalamDatabase
import com.elbevio.malayalamnews.models.Section
import com.elbevio.malayalamnews.utils.Methods

class FavoriteListAdapter(private var context: Context, private var sections: MutableList<Section>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private var db: MalayalamDatabase? = null
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.favorite_item, parent, false)
        return ViewItem(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val section = sections!![pos]
        val viewItem: ViewItem = holder as ViewItem
        viewItem.newsLabel.setText(section.label)
        // A recycled row may still hold an earlier image or a pending load, so with no image the
        // request is cancelled and the drawable cleared.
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
        // Positions are captured as text when the row is bound, so they stay correct only until
        // the list changes and the rows are bound again.
        viewItem.newsLabel.tag = pos.toString()
        viewItem.newsLabel.setOnClickListener(this)
        viewItem.newsImage.tag = pos.toString()
        viewItem.newsImage.setOnClickListener(this)
        viewItem.date.tag = pos.toString()
        viewItem.date.setOnClickListener(this)
        viewItem.favorite.setTag("image " + pos)
        viewItem.favorite.setOnClickListener(this)
        viewItem.categoryName.tag = pos.toString()
        viewItem.categoryName.setOnClickListener(this)
    }

    override fun getItemCount(): Int {
        return sections!!.size
    }

    private class ViewItem internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val newsImage: ImageView
        val newsLabel: TextView
        val date: TextView
        val categoryName: TextView
        val favorite: ImageView

        init {
            newsImage = itemView.findViewById(R.id.news_image)
            newsLabel = itemView.findViewById(R.id.news_label)
            date = itemView.findViewById(R.id.date)
            categoryName = itemView.findViewById(R.id.category_name)
            favorite = itemView.findViewById(R.id.favorite)
        }
    }

    override fun onClick(v: View) {
        val tag = v.getTag() as String
        if (tag != null) {
            // Tags prefixed with "image" belong to the favorite button, which removes the item
            if (tag.contains("image")) {
                // For example the tag "image 3" becomes " 3" after the replace, then 3 after
                // trimming.
                val position = tag.replace("image", "").trim { it <= ' ' }.toInt()
                val section = sections!![position]
                db!!.daoAccess().removeNews(section.entityID)
                sections!!.removeAt(position)
                // A full refresh rebinds every row, which rewrites the stored position tags so
                // rows after the removed one point at their new indexes.
                notifyDataSetChanged()
            } else {
                val position = tag.trim { it <= ' ' }.toInt()
                val section = sections!![position]
                val intent = Intent(context, NewsDetailsActivity::class.java)
                // The context given to the adapter need not be an Activity, and starting an
                // activity from any other context needs this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("entityID", section.entityID)
                context.startActivity(intent)
            }
        } else {
            Toast.makeText(context, "Please try again later", Toast.LENGTH_SHORT).show()
        }
    }

    init {
        db = MalayalamDatabase.getInstance(context)
    }
}

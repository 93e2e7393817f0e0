/*
 * Supplies an ExpandableListView with a two-level menu built from ParentSection objects, where
 * each top-level entry may hold a list of child ParentSection entries. The widget asks for counts
 * first, so getGroupCount and getChildrenCount bound every position later passed to getGroup,
 * getChild and the two view builders. Group rows show the name, an icon only for the entry named
 * "Settings", and an arrow only when the entry has children. Child rows show just the name, and
 * the init block stores both constructor arguments, which are read with !! afterwards.
 */
package com.elbevio.malayalamnews.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.elbevio.malayalamnews.R
import com.elbevio.malayalamnews.models.ParentSection

class ExpandableListMenuAdapter(context: Context, parentSections: List<ParentSection>?) : BaseExpandableListAdapter() {
    private var context: Context? = null
    private var parentSections: List<ParentSection>? = null
    override fun getGroupCount(): Int {
        return parentSections!!.size
    }

    /**
     * A null children list counts as zero, so the list never asks for children of that group and
     * getChild's !! on children is not reached for it.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        var childrenCount = 0
        if (parentSections!![groupPosition].children != null) {
            childrenCount = parentSections!![groupPosition].children!!.size
        }
        return childrenCount
    }

    override fun getGroup(groupPosition: Int): Any {
        return parentSections!![groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return parentSections!![groupPosition].children!![childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Child ids are unique only within their group, since the group position is not part of the
     * value; with hasStableIds returning false the widget does not rely on ids to track rows.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val parentSection = getGroup(groupPosition) as ParentSection
        // A non-null convertView is a recycled row of the same kind, so the layout is inflated
        // only when there is nothing to reuse, and every field below is reset on each call.
        if (convertView == null) {
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.menu_item, null)
        }
        val menu_title = convertView!!.findViewById<TextView>(R.id.menu_title)
        val menu_icon = convertView.findViewById<ImageView>(R.id.menu_icon)
        val arrow = convertView.findViewById<ImageView>(R.id.arrow)
        menu_title.text = parentSection.name
        if (parentSection.name == "Settings") {
            arrow.visibility = View.GONE
            menu_icon.setImageResource(R.drawable.settings)
            menu_icon.visibility = View.VISIBLE
        } else {
            menu_icon.visibility = View.GONE
        }
        // This check runs last and sets the arrow in both branches, so for Settings the GONE above
        // holds only while it has no children.
        if (parentSection.children != null && parentSection.children!!.size > 0) {
            arrow.visibility = View.VISIBLE
        } else {
            arrow.visibility = View.GONE
        }
        return convertView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val parentSection = getChild(groupPosition, childPosition) as ParentSection
        if (convertView == null) {
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.menu_child_item, null)
        }
        val menu_child_title = convertView!!.findViewById<TextView>(R.id.menu_child_title)
        menu_child_title.text = parentSection.name
        return convertView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    init {
        this.context = context
        this.parentSections = parentSections
    }
}

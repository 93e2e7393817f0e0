/*
 * Shows saved favorites from the local database as a two-column grid, reading them synchronously
 * while the view is built.
 */
package com.elbevio.malayalamnews.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elbevio.malayalamnews.R
import com.elbevio.malayalamnews.adapters.FavoriteListAdapter
import com.elbevio.malayalamnews.local.MalayalamDatabase
import com.elbevio.malayalamnews.ui.GridSpacingItemDecoration

class FavoritesFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.favorites_fragment, container, false)
        val favoritesList = v.findViewById<RecyclerView>(R.id.favorites_list)
        // The span count of 2 here matches the first argument of the spacing decoration below.
        val gridLayoutManager = GridLayoutManager(context, 2)
        favoritesList.layoutManager = gridLayoutManager
        val malayalamDatabase = MalayalamDatabase.getInstance(context)
        val favorites = malayalamDatabase?.daoAccess()?.fetchAllFavorites()!!
        val itemDecoration = GridSpacingItemDecoration(2, 3, true)
        favoritesList.addItemDecoration(itemDecoration)
        // With no favorites no adapter is attached, so the grid stays blank. The list is read only
        // here, so favorites added later appear only when the view is rebuilt.
        if (!favorites.isEmpty()) {
            favoritesList.adapter =
                FavoriteListAdapter(
                    context!!,
                    favorites
                )
        }
        return v
    }

}

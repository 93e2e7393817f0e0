/*
 * Room queries for two tables. The drawer menu is stored as ParentSection rows that are wiped and
 * rewritten together. Favorite stories are stored as Section rows keyed by entityID.
 */
package com.elbevio.malayalamnews.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.elbevio.malayalamnews.models.ParentSection
import com.elbevio.malayalamnews.models.Section

@Dao
abstract class DaoAccess {

    /**
     * The menu in the order it was saved: Home first.
     */
    @Query("SELECT * FROM ParentSection ORDER BY rowid")
    abstract fun fetchAllSections(): List<ParentSection>

    /**
     * The menu saved again replaces the one saved before.
     */
    @Transaction
    open fun insertSections(sections: List<ParentSection>) {
        // Deleting before inserting, inside one transaction, means sections missing from the newer
        // menu do not survive next to it.
        removeSections()
        saveSections(sections)
    }

    @Query("DELETE FROM ParentSection")
    abstract fun removeSections()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveSections(sections: List<ParentSection>)

    /**
     * Returns null when no favorite with that id is saved.
     */
    @Query("SELECT * FROM Section WHERE entityID = :entityID")
    abstract fun getNews(entityID: String): Section?

    @Query("DELETE FROM Section WHERE entityID = :entityID")
    abstract fun removeNews(entityID: String)

    /**
     * REPLACE lets a second save of the same story overwrite the earlier copy instead of failing
     * on the entityID key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertFavoriteNews(section: Section)

    @Query("SELECT * FROM Section")
    abstract fun fetchAllFavorites(): MutableList<Section>
}

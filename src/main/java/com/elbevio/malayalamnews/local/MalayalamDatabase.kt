/*
 * Holds the app's single Room database. It is built on first request from the application context
 * and reused afterwards, and all access goes through the DAO.
 */
package com.elbevio.malayalamnews.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.elbevio.malayalamnews.models.ParentSection
import com.elbevio.malayalamnews.models.Section

/**
 * The saved menu and the favorite stories. Its callers run on the main thread.
 */
@Database(entities = [ParentSection::class, Section::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class MalayalamDatabase : RoomDatabase() {

    abstract fun daoAccess(): DaoAccess

    companion object {
        /**
         * AppTest closes this field and sets it to null by reflection before each test, so every
         * test gets a fresh database.
         */
        private var instance: MalayalamDatabase? = null

        @Synchronized
        fun getInstance(context: Context?): MalayalamDatabase? {
            // A null context before the first build returns null, so callers must handle that
            // case. Once the database is built, the context is ignored.
            if (instance == null && context != null) {
                instance = Room.databaseBuilder(context.applicationContext, MalayalamDatabase::class.java, "malayalam.db")
                    .allowMainThreadQueries()
                    .build()
            }
            return instance
        }
    }
}

/*
 * Room uses these converters for fields SQLite cannot hold directly. Each list is written through
 * Gson as JSON text and read back through a TypeToken that names its element type. Each Date
 * becomes its epoch milliseconds.
 */
package com.elbevio.malayalamnews.local

import androidx.room.TypeConverter
import com.elbevio.malayalamnews.models.ParentSection
import com.elbevio.malayalamnews.models.Related
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
 * Lists are stored as JSON text and dates as milliseconds.
 */
class Converters {
    /**
     * One Gson instance serves every converter here.
     */
    private val gson = Gson()

    @TypeConverter
    fun fromStrings(list: List<String>?): String? = gson.toJson(list)

    @TypeConverter
    fun toStrings(json: String?): List<String>? = gson.fromJson(json, object : TypeToken<List<String>>() {}.type)

    @TypeConverter
    fun fromRelated(list: List<Related>?): String? = gson.toJson(list)

    /**
     * The anonymous TypeToken keeps the element type at runtime. Without it, Gson would return
     * maps instead of Related objects.
     */
    @TypeConverter
    fun toRelated(json: String?): List<Related>? = gson.fromJson(json, object : TypeToken<List<Related>>() {}.type)

    @TypeConverter
    fun fromSections(list: List<ParentSection>?): String? = gson.toJson(list)

    @TypeConverter
    fun toSections(json: String?): List<ParentSection>? = gson.fromJson(json, object : TypeToken<List<ParentSection>>() {}.type)

    /**
     * Null passes through as null in both directions.
     */
    @TypeConverter
    fun fromDate(date: Date?): Long? = date?.time

    @TypeConverter
    fun toDate(time: Long?): Date? = time?.let { Date(it) }
}

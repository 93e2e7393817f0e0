package com.elbevio.malayalamnews.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One story. A story saved as a favorite is kept whole in the local database.
 */
@Entity
data class Section(
    @PrimaryKey val entityID: String,
    val label: String?,
    val images: List<String>?,
    val content: String?,
    val authors: List<String>?,
    val date: String?,
    val categories: List<String>?,
    val related: List<Related>?
)

package com.elbevio.malayalamnews.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A menu section and its sub-sections, saved with the date the menu was fetched.
 */
@Entity
class ParentSection(@PrimaryKey var name: String) {
    var tid: String = ""
    var children: List<ParentSection>? = null
    var date: Date? = null
}

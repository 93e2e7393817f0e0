package com.elbevio.malayalamnews.utils

import androidx.core.text.HtmlCompat

object FormatHtml {

    /**
     * The text of an HTML fragment, tags dropped and entities decoded.
     */
    fun formatHtml(html: String): String {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
    }
}

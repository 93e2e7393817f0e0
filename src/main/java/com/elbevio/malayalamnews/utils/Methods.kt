package com.elbevio.malayalamnews.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.elbevio.malayalamnews.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object Methods {

    /**
     * The page the story's WebView shows: its content HTML, sized to the screen, links in the
     * accent colour.
     */
    fun formatTextWebView(context: Context, html: String): String {
        val link = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.colorAccent))
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style>body{margin:0;color:#212121;font-size:16px;line-height:1.6}" +
                "img,iframe{max-width:100%;height:auto}a{color:$link}</style></head>" +
                "<body>$html</body></html>"
    }

    /**
     * A story's date, "yyyy-MM-dd HH:mm:ss" as the server sends it, as "dd MMM yyyy, hh:mm a".
     * No date gives an empty line; one in another form is shown as it came.
     */
    fun dateFormatterString(date: String?): String {
        if (date.isNullOrEmpty()) return ""
        return try {
            val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date)
            SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(parsed!!)
        } catch (e: ParseException) {
            date
        }
    }
}

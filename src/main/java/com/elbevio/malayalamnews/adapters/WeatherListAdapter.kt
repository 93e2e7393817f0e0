/*
 * Shows weather entries as RecyclerView rows with a time label, a temperature in whole degrees
 * Celsius and a condition icon. The row at adapter position 0 is styled as the current reading,
 * with the accent colour, the now string and its own background. Later rows show the hour and
 * minute taken from dateText. Picasso loads the icon from an OpenWeatherMap image path built from
 * the first weather entry's id.
 */
package com.elbevio.malayalamnews.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.elbevio.malayalamnews.R
import com.elbevio.malayalamnews.models.WeatherModel

class WeatherListAdapter(private var context: Context, private var weatherModels: List<WeatherModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return weatherModels.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val model = weatherModels[holder.adapterPosition]

        (holder as ViewWeather)
        // main must be non-null; its temp is converted to whole degrees and given the
        // degree-Celsius sign.
        holder.temperature.text = changeToCelsius(model.main!!.temp).toString() + "\u2103"
        // Both branches set the text colour and the background, so a recycled row never keeps the
        // styling of position 0.
        if (holder.getAdapterPosition() == 0) {
            holder.timing.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.timing.setText(R.string.now)
            holder.background.setBackgroundResource(R.drawable.sqaure_top_line)
        } else {
            holder.timing.setTextColor(ContextCompat.getColor(context, R.color.grey))
            holder.background.setBackgroundColor(Color.parseColor("#DADADA"))
            // dateText needs a space-separated time part with hour and minute fields; a time part
            // of 15:00:00 becomes the label 15:00.
            val parts = model.dateText!!.split(" ")
            val updateTime = parts[1].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            holder.timing.text = updateTime[0] + ":" + updateTime[1]
        }
        Picasso.get()
                .load("http://openweathermap.org/img/w/" + model.weather!![0].id + ".png")
                .fit()
                .centerCrop()
                .into(holder.weatherIconStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.weather_item, parent, false)
        return ViewWeather(view)
    }

    private class ViewWeather(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var weatherIconStatus: ImageView = itemView.findViewById(R.id.weather_icon_status)
        internal var timing: TextView = itemView.findViewById(R.id.timing)
        internal var temperature: TextView = itemView.findViewById(R.id.temperature)
        internal var background: LinearLayout = itemView.findViewById(R.id.background)

    }

    // Kelvin to Celsius
    private fun changeToCelsius(temp: Double): Int {
        // toInt truncates toward zero, so 300.0 gives 26 (from 26.85) and 270.0 gives -3 (from
        // -3.15).
        return (temp - 273.15).toInt()
    }

}

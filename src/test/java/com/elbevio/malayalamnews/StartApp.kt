/*
 * Starts the app the way its host does and reports what the home screen shows, without asserting
 * anything. Location permissions and the GPS provider are set up before launch. The GPS fix is
 * sent only after the top story cards have loaded, and the run then waits for the temperature.
 * NATIVE graphics mode makes Robolectric render real pixels, so drawing the decor view into a
 * bitmap gives a usable screenshot at the configured 400×760 dp size.
 */
package com.elbevio.malayalamnews

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.elbevio.malayalamnews.models.ParentSection
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command, outside the test run (mvn test -Dtest=StartApp): starts the app as its host
 * does, with a GPS fix, prints what the home screen shows and saves it as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
class StartApp : AppTest() {

    @Test
    fun start() {
        // Permissions and the provider must be in place before launch, so that the app can ask for
        // updates at start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val home = launch().get()
        val text = { id: Int -> home.findViewById<TextView>(id)?.text?.toString().orEmpty() }
        // Waits for the second card label, the last of the three top story texts.
        idleUntil("top stories") { text(R.id.label_two).isNotEmpty() }
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 9.93; longitude = 76.26 })
        idleUntil("weather") { text(R.id.temperature).isNotEmpty() }
        val images = listOf(R.id.pic_header, R.id.pic_one, R.id.pic_two).map { home.findViewById<ImageView>(it) }
        // Some pictures may never load. runCatching swallows a failed wait so the printout and
        // screenshot still happen.
        runCatching { idleUntil("images") { images.all { it.drawable != null } } }

        val menu = home.findViewById<ExpandableListView>(R.id.list_menu).expandableListAdapter
        println("Sections: " + (0 until menu.groupCount).joinToString { group ->
            val section = menu.getGroup(group) as ParentSection
            // A section with children prints as "name (a, b)". A section whose children are null
            // prints its name alone.
            section.name + (section.children?.joinToString(", ", " (", ")") { it.name } ?: "")
        })
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        println("Tabs: " + (0 until tabs.tabCount).joinToString { tabs.getTabAt(it)!!.text.toString() })
        println("Top stories: " + listOf(R.id.news_header, R.id.label_one, R.id.label_two).joinToString(" | ") { text(it) })
        println("Weather: " + text(R.id.temperature))

        val view = home.window.decorView
        // The bitmap is sized to the decor view as laid out on screen.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, so the target folder must already exist.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/home.png")
    }
}

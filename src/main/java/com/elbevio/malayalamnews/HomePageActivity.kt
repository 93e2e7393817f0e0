/*
 * Builds the home screen, whose side drawer lists news sections. On creation it reads the cached
 * sections from the local database. If none are cached, or the cache is at least a day old, it
 * downloads them, wraps them with Home, Favorites and Settings entries, stamps them with today's
 * date and stores them; otherwise it uses the cache as is. Drawer clicks swap the fragment in the
 * frame and switch the header between the logo and weather view and a section title, while
 * position remembers the selected group so that back press can return to the tab view. Location
 * updates from LocationActivity trigger a weather request that fills the header.
 */
package com.elbevio.malayalamnews

import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import com.elbevio.malayalamnews.adapters.ExpandableListMenuAdapter
import com.elbevio.malayalamnews.fragments.FavoritesFragment
import com.elbevio.malayalamnews.fragments.NewsListingFragment
import com.elbevio.malayalamnews.fragments.SettingsFragment
import com.elbevio.malayalamnews.fragments.TabFragment
import com.elbevio.malayalamnews.local.MalayalamDatabase
import com.elbevio.malayalamnews.models.ParentSection
import com.elbevio.malayalamnews.networking.ServiceFactory
import com.elbevio.malayalamnews.networking.apis.GetParentSections
import com.elbevio.malayalamnews.networking.apis.GetWeather
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class HomePageActivity : LocationActivity() {
    /**
     * Index of the selected drawer group. Group 0 is Home, so back press only leaves the screen
     * when this is 0.
     */
    private var position: Int = 0
    private var logo: ImageView? = null
    private var menuTitle: TextView? = null
    private var weatherDetails: RelativeLayout? = null
    /**
     * Drawer entries, indexed exactly as the adapter's group positions. When freshly downloaded,
     * index 0 is Home and the last two are Favorites and Settings.
     */
    private var menuList: MutableList<ParentSection> = ArrayList()
    private var fetchOnline: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_page)
        mLayout = findViewById(R.id.layout)
        val search = findViewById<ImageView>(R.id.search)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val listMenu = findViewById<ExpandableListView>(R.id.list_menu)
        val frame = findViewById<FrameLayout>(R.id.frame)
        pb = findViewById(R.id.pb)
        val menuIcon = findViewById<ImageView>(R.id.menu_icon)
        menuTitle = findViewById(R.id.menu_title)
        weatherDetails = findViewById(R.id.weather_details)
        logo = findViewById(R.id.logo)

        menuIcon.setOnClickListener {
            drawerLayout.openDrawer(Gravity.START)
        }
        search.setOnClickListener {
            startActivity(Intent(applicationContext, SearchActivity::class.java))
        }
        init()
        val date = getCurrentDateTime()
        val db = MalayalamDatabase.getInstance(this)
        val menu = db?.daoAccess()?.fetchAllSections() as List<ParentSection>
        // Sections are fetched online again once the cached ones are from another day
        fetchOnline = if (menu.isEmpty()) true else getUnitBetweenDates((date.time - menu[0].date!!.time), TimeUnit.DAYS).toInt() != 0
        // Days are whole 24-hour spans, truncated toward zero, and only menu[0].date is checked. A
        // cache stamped 23 hours ago gives 0 and is reused even if the calendar date has changed;
        // one stamped 25 hours ago gives 1 and triggers a download.
        if (fetchOnline) {
            showProgress()
            val url = getString(R.string.base_url)

            ServiceFactory.createRetrofitService(GetParentSections::class.java, url)
                    .listSections()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        menuList = result!!.data as MutableList<ParentSection>
                        // Home must be at index 0 because the group click handler and back press
                        // treat group 0 as the tab view. Favorites and Settings are appended and
                        // later recognised by name rather than by position.
                        this.menuList.add(0, ParentSection("Home"))
                        this@HomePageActivity.menuList.add(ParentSection("Favorites"))
                        this@HomePageActivity.menuList.add(ParentSection("Settings"))
                        for (menu in this.menuList)
                            // Every entry gets the same date, so on the next start the freshness
                            // check on the first cached entry reflects this download.
                            menu.date = date
                        // The three added entries are stored along with the downloaded ones, so
                        // the cached path below gets them without adding them again.
                        db!!.daoAccess().insertSections(this.menuList)
                        val adapter = ExpandableListMenuAdapter(applicationContext, this.menuList)
                        listMenu.setAdapter(adapter)
                        this.supportFragmentManager.beginTransaction()
                                .replace(R.id.frame, TabFragment())
                                .commit()
                        frame.visibility = View.VISIBLE
                        hideProgress()
                    }, { error ->
                        hideProgress()
                        showToast(getString(R.string.error))
                        error.printStackTrace()
                    })

        } else {
            // The cached list already holds Home, Favorites and Settings from the download that
            // stored it.
            menuList = menu.toMutableList()
            val adapter = ExpandableListMenuAdapter(applicationContext, menuList)
            listMenu.setAdapter(adapter)
            this.supportFragmentManager.beginTransaction()
                    .replace(R.id.frame, TabFragment())
                    .commit()
            frame.visibility = View.VISIBLE
        }

        // Opens the news list for the child's tid and records its parent group in position. A
        // later click on that same parent therefore goes to the re-click branch of the group
        // handler.
        listMenu.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            val fr: Fragment
            val id = menuList[groupPosition].children!![childPosition].tid
            fr = NewsListingFragment.newInstance(id)
            logo!!.visibility = View.GONE
            position = groupPosition
            weatherDetails!!.visibility = View.GONE
            menuTitle!!.visibility = View.VISIBLE
            menuTitle!!.text = menuList[groupPosition].name
            this.supportFragmentManager.beginTransaction()
                    .replace(R.id.frame, fr)
                    .commit()
            frame.visibility = View.VISIBLE
            drawerLayout.closeDrawer(Gravity.START)
            false
        }
        listMenu.setOnGroupClickListener { _, _, groupPosition, _ ->
            val fr: Fragment
            // Re-clicking the selected group: if it has children, returning false lets the list
            // expand or collapse it. Otherwise the drawer just closes and the current fragment
            // stays.
            if (position == groupPosition) {
                if (menuList[groupPosition].children != null && menuList[groupPosition].children!!.isNotEmpty())
                    return@setOnGroupClickListener false
                drawerLayout.closeDrawer(Gravity.START)
            } else {
                position = groupPosition
                // Group 0 restores the home header, with logo and weather shown and the title
                // hidden, and puts the tab view back.
                if (groupPosition == 0) {
                    logo!!.visibility = View.VISIBLE
                    weatherDetails!!.visibility = View.VISIBLE
                    menuTitle!!.visibility = View.GONE
                    this@HomePageActivity.supportFragmentManager.beginTransaction()
                            .replace(R.id.frame, TabFragment())
                            .commit()
                    frame.visibility = View.VISIBLE
                    drawerLayout.closeDrawer(Gravity.START)
                } else if (menuList[groupPosition].name.equals("Favorites")) {
                    logo!!.visibility = View.GONE
                    weatherDetails!!.visibility = View.GONE
                    menuTitle!!.visibility = View.VISIBLE
                    menuTitle!!.text = menuList[groupPosition].name
                    this@HomePageActivity.supportFragmentManager.beginTransaction()
                            .replace(R.id.frame, FavoritesFragment())
                            .commit()
                    frame.visibility = View.VISIBLE
                    drawerLayout.closeDrawer(Gravity.START)
                } else if (menuList[groupPosition].name.equals("Settings")) {
                    logo!!.visibility = View.GONE
                    weatherDetails!!.visibility = View.GONE
                    menuTitle!!.visibility = View.VISIBLE
                    menuTitle!!.text = menuList[groupPosition].name
                    this@HomePageActivity.supportFragmentManager.beginTransaction()
                            .replace(R.id.frame, SettingsFragment())
                            .commit()
                    frame.visibility = View.VISIBLE
                    drawerLayout.closeDrawer(Gravity.START)
                } else {
                    // Sections with children only expand or collapse here. position has already
                    // moved to this group, so a second click on it takes the re-click branch
                    // above.
                    if (menuList[groupPosition].children != null && menuList[groupPosition].children!!.isNotEmpty())
                        return@setOnGroupClickListener false
                    // A leaf section opens its own news list by its tid, in the same way as a
                    // child click.
                    val id = menuList[groupPosition].tid
                    fr = NewsListingFragment.newInstance(id)
                    logo!!.visibility = View.GONE
                    weatherDetails!!.visibility = View.GONE
                    menuTitle!!.visibility = View.VISIBLE
                    menuTitle!!.text = menuList[groupPosition].name
                    this@HomePageActivity.supportFragmentManager.beginTransaction()
                            .replace(R.id.frame, fr)
                            .commit()
                    frame.visibility = View.VISIBLE
                    drawerLayout.closeDrawer(Gravity.START)
                }
            }
            // Returning false leaves the default expand and collapse handling to
            // ExpandableListView.
            false
        }
    }

    /**
     * TimeUnit.convert truncates: a difference of 90,000,000 ms is 25 hours, which gives 1 day,
     * while 86,399,999 ms gives 0.
     */
    private fun getUnitBetweenDates(difference: Long, timeUnit: TimeUnit): Long {
        return timeUnit.convert(difference, TimeUnit.MILLISECONDS)
    }

    override fun onBackPressed() {
        // From any other section, back press returns to the tab view and resets position to 0.
        // Only from Home does it fall through and leave the screen.
        if (position != 0) {
            position = 0
            logo!!.visibility = View.VISIBLE
            weatherDetails!!.visibility = View.VISIBLE
            menuTitle!!.visibility = View.GONE
            this@HomePageActivity.supportFragmentManager.beginTransaction()
                    .replace(R.id.frame, TabFragment())
                    .commit()
        } else
            super.onBackPressed()
    }

    /**
     * Each location update sends a fresh weather request for its coordinates. The click listener
     * is set again each time, replacing the previous one with the same action.
     */
    override fun locationChanged(location: Location) {
        val weatherDetails = findViewById<RelativeLayout>(R.id.weather_details)
        val temperature = findViewById<TextView>(R.id.temperature)
        val weatherImage = findViewById<ImageView>(R.id.weather_image)
        val url = getString(R.string.weather_api)

        ServiceFactory.createRetrofitService(GetWeather::class.java, url)
                .getWeatherTemp(location.latitude.toString(), location.longitude.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val list = result?.list
                    // Only the first forecast entry is used. An empty or missing list leaves the
                    // temperature and icon unchanged.
                    if (list != null && !list.isEmpty()) {
                        val forecast = list[0]
                        temperature.text = getString(R.string.temp_degree, changeToCelsius(forecast.main!!.temp).toString())
                        // The icon URL is built from the id of the first weather item of that
                        // forecast.
                        Picasso.get().load("http://openweathermap.org/img/w/${forecast.weather!![0].id}.png").fit().centerCrop().into(weatherImage)
                    }
                }, { error ->
                    hideProgress()
                    error.printStackTrace()
                })
        weatherDetails.setOnClickListener {
            startActivity(Intent(this, WeatherActivity::class.java))
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }
}

package com.elbevio.malayalamnews

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.widget.ExpandableListView
import com.elbevio.malayalamnews.local.MalayalamDatabase
import com.elbevio.malayalamnews.models.ParentSection
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.StubServer
import java.time.Duration
import java.time.Instant
import java.util.Date

/**
 * The tests' one harness: the host's part (stub server, Picasso's provider), a fresh database, and
 * the app started as its launcher does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val db get() = MalayalamDatabase.getInstance(app)!!.daoAccess()
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun host() {
        StubServer.start()
        // The device's clock shows the real time, as the stub server's does
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.elbevio.malayalamnews.com.squareup.picasso")
        val instance = MalayalamDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (instance.get(null) as MalayalamDatabase?)?.close()
        instance.set(null, null)
    }

    /** Closes every screen the test started, newest first, as Android does when a screen closes. */
    @After
    fun closeScreens() = started.asReversed().forEach { it.close() }

    /** Runs the main looper until check holds, while the app's requests and Picasso's batches come back. */
    fun idleUntil(what: String, check: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(20)
        }
        fail("never came: $what")
    }

    fun saveMenu(date: Date, vararg names: String) =
        db.insertSections(names.map { name -> ParentSection(name).also { it.date = date } })

    fun launch(): ActivityController<HomePageActivity> =
        start(HomePageActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))

    /** The drawer's menu once it has come, by name. */
    fun menuOf(home: HomePageActivity): List<String> {
        val menu = home.findViewById<ExpandableListView>(R.id.list_menu)
        idleUntil("menu") { menu.expandableListAdapter != null }
        return (0 until menu.expandableListAdapter.groupCount).map { (menu.expandableListAdapter.getGroup(it) as ParentSection).name }
    }

    /** Taps a group of the drawer's menu, or a child of that group. */
    fun tapMenu(home: HomePageActivity, group: Int, child: Int? = null) {
        val menu = home.findViewById<ExpandableListView>(R.id.list_menu)
        idleUntil("menu") { menu.expandableListAdapter != null }
        if (child != null) menu.expandGroup(group)
        val packed = if (child == null) ExpandableListView.getPackedPositionForGroup(group) else ExpandableListView.getPackedPositionForChild(group, child)
        menu.performItemClick(null, menu.getFlatListPosition(packed), 0)
        idleUntil("tapped") { true }
    }

    fun <T : Activity> start(activity: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(activity, intent).also { started.add(it) }.setup()

    /** The activity the app asked to start last, as Android would start it. */
    fun nextStarted(): Intent = shadowOf(app).nextStartedActivity
}

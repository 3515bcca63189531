/*
 * Runs the app under Robolectric, starting MainActivity through launcher intents sent to the
 * default alias, with an optional tab extra. The start helper moves the compose clock past the
 * splash before a test goes on. Tests check tab switching and launch targets, the notification
 * channel and permission request, push-token registration against a local HTTP server, the
 * date-based launcher icon and the sponsor WebView. The alias check can first run the icon update
 * for a given month, day and time and then requires that exactly one alias is enabled.
 */
package eu.torsavan.ygaapp

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.net.Uri
import android.webkit.WebView
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.matcher.ViewMatchers.isAssignableFrom
import androidx.test.platform.app.InstrumentationRegistry
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.*
import org.junit.Assert.assertEquals
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A null tab still adds the extra, but getStringExtra returns null, which matches no tab route, so
 * nothing is pending.
 */
fun launcherIntent(tab: String?): Intent = Intent.makeMainActivity(ComponentName("eu.torsavan.ygaapp", LauncherAlias.DEFAULT.className))
    .putExtra(AppLaunchTarget.EXTRA_TAB, tab)

/**
 * 3000 ms is more than the 1500 ms splash delay. The scenario is returned so tests can reach the
 * activity.
 */
fun ComposeTestRule.start(tab: String? = null) =
    ActivityScenario.launch<MainActivity>(launcherIntent(tab)).also { mainClock.advanceTimeBy(3000) }

/** Not a test: the README's start command. Prints the screen that shows after the splash. */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        // Without the system property the tab is null and Home stays selected.
        rule.start(System.getProperty("tab"))
        println(rule.onRoot().printToString())
    }
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()

    // The body repeats the selected tab's title under the bar's.
    private fun assertSelected(title: String) = rule.onAllNodesWithText(title).assertCountEquals(2)

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * An empty at skips the update and checks the current aliases; at also serves as the failure
     * message.
     */
    private fun assertEnabledAlias(alias: String, at: String = "") {
        if (at != "") SeasonalLauncherIconManager.updateForCurrentDate(
            context, Calendar.getInstance().apply { time = SimpleDateFormat("MM-dd HH:mm").parse(at)!! }
        )
        // Comparing against a one-item list fails if no alias or more than one alias is enabled.
        assertEquals(at, listOf(alias), LauncherAlias.values().filter {
            context.packageManager.getComponentEnabledSetting(ComponentName(context, it.className)) ==
                COMPONENT_ENABLED_STATE_ENABLED
        }.map { it.name })
    }

    // No backend listens here, and the start completes all the same.
    @Test
    fun startShowsSplashThenMainScreenWhoseTabsSwitch() {
        // Launched directly, not through start, so the splash can be seen before the clock moves.
        ActivityScenario.launch<MainActivity>(launcherIntent(null))
        rule.onNodeWithText("YGA").assertExists()
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("YGA").assertDoesNotExist()
        assertSelected("Home")
        listOf("Swap Shop", "Offers", "Alerts", "More").forEach { rule.onNodeWithText(it).assertExists() }
        click("Newsfeed")
        assertSelected("Newsfeed")
    }

    @Test
    fun launchTargetSelectsTabAtStartAndOnNewIntent() {
        val scenario = rule.start("offers")
        assertSelected("Offers")
        click("Home")
        // "nowhere" is not a tab route, so Home stays selected. The second "offers" works only
        // because the pending route was cleared after the start used it.
        for ((tab, title) in listOf("nowhere" to "Home", "offers" to "Offers")) {
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, launcherIntent(tab)) }
            assertSelected(title)
        }
    }

    @Test
    fun startCreatesSoundChannelAndAsksForPermissionUnlessGranted() {
        // Without the permission the first start asks for it.
        rule.start().onActivity { assertEquals(POST_NOTIFICATIONS, shadowOf(it).lastRequestedPermission.requestedPermissions[0]) }
        val channel = context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("yga_alerts")
        assertEquals("android.resource://eu.torsavan.ygaapp/${R.raw.yga_notification_sound}", "${channel.sound}")
        shadowOf(context).grantPermissions(POST_NOTIFICATIONS)
        // Once the permission is granted, a new start asks for nothing, so no request is recorded.
        rule.start().onActivity { assertEquals(null, shadowOf(it).lastRequestedPermission) }
    }

    @Test
    fun everyStartRegistersTheSamePushToken() {
        val bodies = LinkedBlockingQueue<String>()
        // Listens on the port of the backend URL on all local addresses.
        val server = HttpServer.create(InetSocketAddress(Uri.parse(context.getString(R.string.backend_url)).port), 0)
        server.createContext("/register") {
            bodies += it.requestBody.reader().readText()
            // 204 with length -1 sends no body.
            it.sendResponseHeaders(204, -1)
            it.close()
        }
        server.start()
        rule.start()
        rule.start()
        // Registration runs on a background thread, so each poll waits up to 9 s. Equal bodies
        // show that the stored token was reused, and if the first body never comes, !! fails the
        // test.
        assertEquals(bodies.poll(9, TimeUnit.SECONDS)!!, bodies.poll(9, TimeUnit.SECONDS))
        server.stop(0)
    }

    /**
     * Each entry reads "MM-dd HH:mm ALIAS": take(11) gives the time and drop(12) gives the alias.
     * Pairs such as 03-19 23:00 and 03-20 12:00, or 11-02 19:59 and 20:00, test both sides of each
     * boundary.
     */
    @Test
    fun launcherIconFollowsDateAndHour() {
        ("03-12 12:00 SPD, 03-19 23:00 SPD, 03-20 12:00 DEFAULT, 06-01 00:00 PRIDE, 06-30 23:59 PRIDE, " +
            "10-01 12:00 VALENCIAN_DAY, 10-11 12:00 VALENCIAN_DAY, 10-12 12:00 SPAIN_NATIONAL_DAY, " +
            "10-15 12:00 SPAIN_NATIONAL_DAY, 10-16 12:00 HALLOWEEN, 11-01 12:00 HALLOWEEN, 11-02 19:59 DEFAULT, " +
            "11-02 20:00 NIGHT").split(", ").forEach { assertEnabledAlias(it.drop(12), it.take(11)) }
    }

    @Test
    fun moreTabSetsTheChosenLauncherIcon() {
        rule.start()
        click("More")
        click("Day/night icon")
        // 06-15 falls within the PRIDE range above, yet NIGHT is expected, so choosing day/night
        // means the seasonal aliases are no longer used.
        assertEnabledAlias("NIGHT", "06-15 21:00")
        click("PrideIcon")
        // No date is given, so the click alone must have switched the alias.
        assertEnabledAlias("PRIDE")
    }

    @Test
    fun sponsorLinkOpensInWebViewWithItsTitle() {
        rule.start()
        click("More")
        // The button sits below the icon buttons in the scrolling column, so it must be scrolled
        // into view first.
        rule.onNodeWithText("Sponsors").performScrollTo().performClick()
        click("Festival partner")
        rule.onNodeWithText("Festival partner").assertExists()
        // The loaded URL keeps "%20", which shows that the encode and decode in the route cancel
        // out.
        onView(isAssignableFrom(WebView::class.java)).check { view, _ ->
            assertEquals("https://example.org/festival?ref=YGA%20app", shadowOf(view as WebView).lastLoadedUrl)
        }
    }
}

/*
 * Builds the app's navigation graph, which opens on a splash screen that shows the app name for
 * 1500 ms and then swaps itself for the main screen. The main screen keeps the selected bottom tab
 * in saveable state, takes over any tab that AppLaunchTarget holds and then clears it. Only the
 * More tab shows launcher-icon choices, passed to SeasonalLauncherIconManager, and a button to the
 * sponsor list. Each sponsor button encodes its URL and title into a WebView route, and the
 * WebView screen reads both back as its title and page.
 */
package eu.torsavan.ygaapp

import android.net.Uri
import android.webkit.WebView
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.*
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.compose.*
import kotlinx.coroutines.delay

/**
 * The order here is the order of the bar. AppLaunchTarget accepts only these routes, and
 * MainScreen's lookup throws if the selected route is not among them.
 */
internal val tabItems = listOf(
    TabItem.Home, TabItem.SwapShop, TabItem.Offers, TabItem.Alerts, TabItem.Newsfeed, TabItem.More
)

// The icon values that SeasonalLauncherIconManager.setPreferredIcon knows.
private val namedIcons = listOf(
    "PrimaryIcon", "DayIcon", "NightIcon", "PrideIcon", "HalloweenIcon",
    "SpainNationalDayIcon", "ValencianDayIcon", "SPDIcon"
)

/**
 * Each URL is encoded again when it is put into a route, so escapes already in it survive.
 */
private val sponsors = listOf(
    LinkButtonInfo(R.string.sponsor_festival, "https://example.org/festival?ref=YGA%20app", Color(0xFFE91E63))
)

@Composable
fun YGAApp() {
    val navController = rememberNavController()
    NavHost(navController, Screen.Splash.route, Modifier.safeDrawingPadding()) {
        composable(Screen.Splash.route) {
            Text(stringResource(R.string.app_name))
            LaunchedEffect(Unit) {
                // Tests advance the clock 3000 ms to get past this.
                delay(1500)
                // The splash leaves the back stack, so Back does not return to it.
                navController.navigate(Screen.Main.route) {
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            }
        }
        composable(Screen.Main.route) { MainScreen { navController.navigate(Screen.Sponsor.route) } }
        composable(Screen.Sponsor.route) {
            Column {
                sponsors.forEach { link ->
                    val title = stringResource(link.titleRes)
                    // Uri.encode also escapes slashes, '?' and '%', so each value fits one path
                    // segment; for example "%20" becomes "%2520", and the single decode by
                    // Navigation gives back "%20".
                    val route = Screen.WebView.createRoute(Uri.encode(link.url), Uri.encode(title))
                    OutlinedButton({ navController.navigate(route) }, border = BorderStroke(2.dp, link.borderColor)) {
                        Text(title)
                    }
                }
            }
        }
        composable(Screen.WebView.route) { entry ->
            // Navigation decodes the path segments that were encoded above.
            val arguments = entry.arguments!!
            Column {
                Text(arguments.getString("title")!!)
                // The factory runs when the view is created, so the page is loaded then and not
                // again on recomposition.
                AndroidView({ WebView(it).apply { loadUrl(arguments.getString("url")!!) } })
            }
        }
    }
}

@Composable
private fun MainScreen(onSponsor: () -> Unit) {
    // Starts on Home and survives configuration changes.
    var selectedRoute by rememberSaveable { mutableStateOf(TabItem.Home.route) }
    val launchTarget = AppLaunchTarget.pendingTabRoute
    // Clearing the pending route to null is what lets a later intent that names the same tab
    // change the key again and rerun this effect; the rerun with null changes nothing.
    LaunchedEffect(launchTarget) {
        launchTarget?.let { selectedRoute = it }
        AppLaunchTarget.pendingTabRoute = null
    }
    // Throws NoSuchElementException if selectedRoute matches no tab.
    val selected = tabItems.first { it.route == selectedRoute }
    val context = LocalContext.current

    Scaffold(bottomBar = {
        NavigationBar {
            tabItems.forEach { tab ->
                NavigationBarItem(
                    selected = tab == selected,
                    onClick = { selectedRoute = tab.route },
                    icon = { Icon(painterResource(tab.icon), contentDescription = null) },
                    label = { Text(stringResource(tab.titleRes)) }
                )
            }
        }
    }) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            Text(stringResource(selected.titleRes))
            if (selected == TabItem.More) {
                TextButton({ SeasonalLauncherIconManager.useAutomaticIcon(context) }) {
                    Text(stringResource(R.string.icon_automatic))
                }
                TextButton({ SeasonalLauncherIconManager.useStandardDayNightIcon(context) }) {
                    Text(stringResource(R.string.icon_day_night))
                }
                // Each value is passed as it stands and also shown as the button text.
                namedIcons.forEach { iconValue ->
                    TextButton({ SeasonalLauncherIconManager.setPreferredIcon(context, iconValue) }) { Text(iconValue) }
                }
                OutlinedButton(onSponsor) { Text(stringResource(R.string.sponsors)) }
            }
        }
    }
}

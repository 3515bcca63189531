/*
 * Defines the tabs as singleton objects, each pairing a navigation route string with a title
 * string resource and an icon drawable id. @StringRes lets lint flag a non-string id passed as
 * titleRes, while icon has no such check.
 */
package eu.torsavan.ygaapp

import androidx.annotation.StringRes

sealed class TabItem(val route: String, @StringRes val titleRes: Int, val icon: Int) {
    object Home : TabItem("home", R.string.tab_home, R.drawable.icon_home)
    object SwapShop : TabItem("swapshop", R.string.tab_swapshop, R.drawable.icon_swapshop)
    object Offers : TabItem("offers", R.string.tab_offers, R.drawable.icon_offers)
    object Alerts : TabItem("alerts", R.string.tab_alerts, R.drawable.icon_notifications)
    object Newsfeed : TabItem("newsfeed", R.string.tab_newsfeed, R.drawable.icon_newsfeed)
    object More : TabItem("more", R.string.tab_more, R.drawable.icon_more)
}

/*
 * Navigation route strings. The WebView pattern has url and title placeholders, and createRoute
 * writes its two arguments into them.
 */
package eu.torsavan.ygaapp

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Main : Screen("main")
    object Sponsor : Screen("sponsor")
    object WebView : Screen("webview/{url}/{title}") {
        fun createRoute(url: String, title: String): String {
            return "webview/$url/$title"
        }
    }
}

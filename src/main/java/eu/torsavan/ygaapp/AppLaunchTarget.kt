package eu.torsavan.ygaapp

import android.content.Intent
import androidx.compose.runtime.*

// Holds the tab that the last intent named, until YGAApp selects it.
object AppLaunchTarget {
    const val EXTRA_TAB = "tab"

    var pendingTabRoute by mutableStateOf<String?>(null)

    fun updateFromIntent(intent: Intent) {
        val route = intent.getStringExtra(EXTRA_TAB)
        if (tabItems.any { it.route == route }) pendingTabRoute = route
    }
}

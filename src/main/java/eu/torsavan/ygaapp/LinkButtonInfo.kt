/*
 * Bundles a string resource id, a URL string and a Compose border colour.
 */
package eu.torsavan.ygaapp

import androidx.compose.ui.graphics.Color

data class LinkButtonInfo(
    val titleRes: Int,
    val url: String,
    val borderColor: Color
)

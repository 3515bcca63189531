/*
 * Plain data holders: a period string with its list of events, each a time string and a title.
 */
package eu.torsavan.ygaapp

data class FestivalTickerPayload(
    val period: String,
    val events: List<FestivalTickerEvent>
)

data class FestivalTickerEvent(val time: String, val title: String)

package eu.torsavan.ygaapp

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread

object TokenRegistrar {
    // The token is made once and kept, so every start sends the same one.
    fun registerOnAppOpen(context: Context) {
        val preferences = context.getSharedPreferences(SeasonalLauncherIconManager.preferencesName, Context.MODE_PRIVATE)
        val token = preferences.getString("push_token", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("push_token", it).apply() }
        val url = URL(context.getString(R.string.backend_url) + "/register")
        thread {
            // A failed request is ignored: the next start tries again.
            runCatching {
                (url.openConnection() as HttpURLConnection).run {
                    doOutput = true
                    outputStream.use { it.write("""{"token":"$token"}""".toByteArray()) }
                    responseCode
                }
            }
        }
    }
}

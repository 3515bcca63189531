/*
 * Activity that hosts the Compose app YGAApp. onCreate runs its setup in a set order: it hands the
 * launch intent to AppLaunchTarget, enables edge-to-edge drawing, creates the notification
 * channel, asks for notification permission, calls TokenRegistrar, refreshes the launcher icon,
 * and only then sets the content. onNewIntent passes later intents to AppLaunchTarget as well.
 */
package eu.torsavan.ygaapp

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class MainActivity : ComponentActivity() {

    /**
     * registerForActivityResult has to be called before the activity reaches STARTED, so the
     * launcher is registered as a field initializer.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ ->
        // The result is ignored.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLaunchTarget.updateFromIntent(intent)
        enableEdgeToEdge()
        createDefaultNotificationChannel()
        requestNotificationPermissionIfNeeded()
        TokenRegistrar.registerOnAppOpen(this)
        SeasonalLauncherIconManager.updateForCurrentDate(this)

        setContent {
            YGAApp()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // launched the activity.
        setIntent(intent)
        AppLaunchTarget.updateFromIntent(intent)
    }

    private fun createDefaultNotificationChannel() {
        // Notification channels exist only from API 26, so older devices skip the channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val channelId = "yga_alerts"
        val channelName = "YGA Notifications"
        val channelDescription = "General notifications"
        val soundUri = Uri.parse(
            "${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/${R.raw.yga_notification_sound}"
        )
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = channelDescription
            // The system applies the sound and audio attributes only when the channel is first
            // created. Changing them here later has no effect on devices that already have the
            // channel.
            setSound(soundUri, audioAttributes)
        }

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // When a channel with this id already exists, the call only updates its name and
        // description, so it can run on every onCreate.
        notificationManager.createNotificationChannel(channel)
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Earlier versions grant
        // notifications without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return

        val granted = checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        if (granted) return

        // The callback ignores the result, so a denial just leaves notifications blocked and the
        // request is made again on the next onCreate.
        notificationPermissionLauncher.launch(
            android.Manifest.permission.POST_NOTIFICATIONS
        )
    }
}

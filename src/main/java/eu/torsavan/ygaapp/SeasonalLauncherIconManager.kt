/*
 * Chooses which launcher alias component is enabled, based on a stored preference and the current
 * date and time. updateForCurrentDate reads the preference. "automatic" tries a date-based
 * seasonal alias and falls back to a day/night alias chosen by hour, "standard_day_night" uses
 * only the day/night alias, and any other value maps to a fixed alias. The setters store a
 * preference and then apply the result. applyAlias always enables exactly one alias and disables
 * the rest.
 */
package eu.torsavan.ygaapp

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import java.util.Calendar

object SeasonalLauncherIconManager {
    fun updateForCurrentDate(
        context: Context,
        calendar: Calendar = Calendar.getInstance()
    ) {
        // A missing key yields the automatic mode, so a fresh install follows the seasons and the
        // clock.
        val preferredIcon = context
            .getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            .getString(selectedIconKey, automaticIconValue) ?: automaticIconValue

        val targetAlias = when (preferredIcon) {
            automaticIconValue -> {
                seasonalAlias(calendar) ?: standardDayNightAlias(calendar)
            }
            standardDayNightIconValue -> {
                standardDayNightAlias(calendar)
            }
            else -> {
                // Unrecognised stored values fall back to DEFAULT rather than leaving the icon
                // unchanged.
                aliasForIconValue(preferredIcon) ?: LauncherAlias.DEFAULT
            }
        }

        applyAlias(context, targetAlias)
    }

    fun useAutomaticIcon(context: Context) {
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            .edit()
            .putString(selectedIconKey, automaticIconValue)
            .apply()
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // this read already sees the new value.
        updateForCurrentDate(context)
    }

    fun useStandardDayNightIcon(context: Context) {
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            .edit()
            .putString(selectedIconKey, standardDayNightIconValue)
            .apply()
        updateForCurrentDate(context)
    }

    fun setPreferredIcon(context: Context, iconValue: String?) {
        // A null value maps to DEFAULT and is stored as "PrimaryIcon". An unknown string is stored
        // as it is, and the next updateForCurrentDate also resolves it to DEFAULT.
        val targetAlias = aliasForIconValue(iconValue) ?: LauncherAlias.DEFAULT
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            .edit()
            .putString(selectedIconKey, iconValue ?: "PrimaryIcon")
            .apply()

        applyAlias(context, targetAlias)
    }

    // Enables the target launcher alias and disables all the others.
    private fun applyAlias(context: Context, targetAlias: LauncherAlias) {
        val packageManager = context.packageManager
        val targetComponent = ComponentName(context, targetAlias.className)
        // Reading the state before writing skips redundant PackageManager updates when the alias
        // is already in the wanted state.
        if (packageManager.getComponentEnabledSetting(targetComponent)
            != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        ) {
            packageManager.setComponentEnabledSetting(
                targetComponent,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }

        // The target is enabled before the others are disabled, so there is no moment when every
        // alias is disabled at once.
        LauncherAlias.values().forEach { alias ->
            if (alias != targetAlias) {
                val component = ComponentName(context, alias.className)
                if (packageManager.getComponentEnabledSetting(component)
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                ) {
                    packageManager.setComponentEnabledSetting(
                        component,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }
            }
        }
    }

    private fun aliasForIconValue(iconValue: String?): LauncherAlias? {
        return when (iconValue) {
            "PrimaryIcon", "DayIcon" -> LauncherAlias.DEFAULT
            "NightIcon" -> LauncherAlias.NIGHT
            "PrideIcon" -> LauncherAlias.PRIDE
            "HalloweenIcon" -> LauncherAlias.HALLOWEEN
            "SpainNationalDayIcon" -> LauncherAlias.SPAIN_NATIONAL_DAY
            "ValencianDayIcon" -> LauncherAlias.VALENCIAN_DAY
            "SPDIcon" -> LauncherAlias.SPD
            else -> null
        }
    }

    private fun seasonalAlias(calendar: Calendar): LauncherAlias? {
        // Calendar.MONTH is zero-based, so one is added. For example, October gives 9 + 1 = 10.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // The ranges do not overlap, and any date outside them returns null so the caller uses
        // day/night. For example, 12 October gives SPAIN_NATIONAL_DAY, 1 November gives HALLOWEEN,
        // and 2 November gives null.
        return when {
            month == 3 && day in 12..19 -> LauncherAlias.SPD
            month == 6 -> LauncherAlias.PRIDE
            month == 10 && day in 1..11 -> LauncherAlias.VALENCIAN_DAY
            month == 10 && day in 12..15 -> LauncherAlias.SPAIN_NATIONAL_DAY
            month == 10 && day in 16..31 -> LauncherAlias.HALLOWEEN
            month == 11 && day == 1 -> LauncherAlias.HALLOWEEN
            else -> null
        }
    }

    private fun standardDayNightAlias(calendar: Calendar): LauncherAlias {
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Hours 7 to 19 inclusive cover 07:00 to 19:59 and give DEFAULT, so 20:00 through 06:59
        // gives NIGHT.
        return if (hour in 7..19) LauncherAlias.DEFAULT else LauncherAlias.NIGHT
    }

    /**
     * This is internal so that other code in the module can open the same preferences file.
     */
    internal const val preferencesName = "yga_settings"
    private const val selectedIconKey = "selected_launcher_icon"
    private const val automaticIconValue = "automatic"
    private const val standardDayNightIconValue = "standard_day_night"
}

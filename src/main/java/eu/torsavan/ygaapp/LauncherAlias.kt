/*
 * Names each launcher alias by the fully qualified class name of its component, which
 * SeasonalLauncherIconManager passes to PackageManager to enable or disable that alias;
 * declaration order is the order in which the aliases are visited when switching.
 */
package eu.torsavan.ygaapp

internal enum class LauncherAlias(val className: String) {
    DEFAULT("eu.torsavan.ygaapp.DefaultLauncherAlias"),
    NIGHT("eu.torsavan.ygaapp.NightLauncherAlias"),
    PRIDE("eu.torsavan.ygaapp.PrideLauncherAlias"),
    HALLOWEEN("eu.torsavan.ygaapp.HalloweenLauncherAlias"),
    SPAIN_NATIONAL_DAY("eu.torsavan.ygaapp.SpainNationalDayLauncherAlias"),
    VALENCIAN_DAY("eu.torsavan.ygaapp.ValencianDayLauncherAlias"),
    SPD("eu.torsavan.ygaapp.SPDLauncherAlias")
}

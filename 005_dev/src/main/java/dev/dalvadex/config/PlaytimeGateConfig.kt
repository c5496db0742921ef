/*
 * Gate switch, off by default, and a minute count defaulting to 60.
 */
package dev.dalvadex.config

data class PlaytimeGateConfig(
    var enabled: Boolean = false,
    var minutes: Int = 60
)

package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** ประกาศ — timed schedules and spawn-alert categories. */
@Environment(EnvType.CLIENT)
class MAnnounce {
    /**
     * Master switches, on by default. They sit beside the per-item enabled flags in MSchedule and
     * MCategory.
     */
    var scheduleEnabled = true
    var spawnEnabled = true
    var schedules: MutableList<MSchedule> = mutableListOf()
    var categories: MutableList<MCategory> = mutableListOf()
    /** Dimension id → name shown for {dimension}. */
    var dimensionNames: MutableMap<String, String> = mutableMapOf()
}

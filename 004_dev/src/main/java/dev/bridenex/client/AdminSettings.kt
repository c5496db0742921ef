/*
 * Holds client-side admin settings in one mutable data class, so fields can be edited in place and
 * a whole settings set compared or copied.
 */
package dev.bridenex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * The default backup interval is 5 * 60 = 300 seconds.
 */
@Environment(EnvType.CLIENT)
data class AdminSettings(
    var sortHotbar: Boolean = false,
    var backupIntervalSec: Int = 5 * 60,
    var maxBackups: Int = 5,
    var restrictedItems: MutableList<String> = ArrayList(),
    var startSlots: Int = 9,
    var maxPages: Int = 4,
    var autoStoreDefault: Boolean = true,
    var readOnly: Boolean = false,
    var migration: Boolean = true,
    var allowShulkerInBag: Boolean = false,
    var shulkerInvLimit: Int = 2,
    var shulkerLimitOpToo: Boolean = false,
)

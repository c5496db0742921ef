/*
 * Describes one tier for the client screen, filling in default buffs and deriving its coloured
 * label, daily payout flag and optional gradient through PmUi.
 */
package dev.sybelor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class PmTierView(
    val id: String = "",
    val name: String = "",
    val color: String = "",
    val gradFrom: String? = null,
    val gradTo: String? = null,
    val gradSpeed: Double = 0.0,
    val chatColor: String? = null,
    val lpGroup: String = "",
    val dailyCurrency: String? = null,
    val lpMissing: Boolean = false,
    val holders: Int = 0,
    val buffs: PmBuffView? = null,
) {
    val buff: PmBuffView get() = buffs ?: PmBuffView()
    /**
     * Daily payout is on only when dailyMoney is positive and a non-blank currency is set.
     */
    val dailyOn: Boolean get() = buff.dailyMoney > 0 && !dailyCurrency.isNullOrBlank()

    /** Tier colour plus name, with colour codes rendered client-side. */
    val label: String get() = PmUi.colors(color + name)

    val gradient: Pair<Int, Int>?
        get() {
            // If either end is missing or unparsed, the whole gradient is null.
            val a = PmUi.hex(gradFrom ?: "") ?: return null
            val b = PmUi.hex(gradTo ?: "") ?: return null
            return a to b
        }
}

package dev.ixnedor.client

import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** How a leaderboard row reads, shared by the quest screen and the in-world boards. */
@Environment(EnvType.CLIENT)
object WqLeaderFmt {
    /** 0-based index → "#1" gold, "#2" silver, "#3" bronze-red, then grey. */
    fun rank(idx: Int): String = when (idx) {
        0 -> "§6"
        1 -> "§f"
        2 -> "§c"
        else -> "§7"
    } + "#${idx + 1}"

    /** Points with thousands separators, e.g. 12345 → "12,345". */
    fun amount(n: Long): String = "§e" + String.format(Locale.US, "%,d", n)

    fun youTag(isMe: Boolean): String = if (isMe) " §a(คุณ)" else ""

    fun nameColor(isMe: Boolean): String = if (isMe) "§e" else "§f"

    /** ARGB tint of a row: #1 gold, the player's own row warm, the rest alternating faint stripes. */
    fun rowBg(idx: Int, isMe: Boolean): Int = when {
        // Rank one's gold wins over the player's own tint.
        idx == 0 -> 0x55F2C94C
        isMe -> 0x44C99A2E
        // Odd rows stay fully transparent.
        idx % 2 == 0 -> 0x18FFFFFF
        else -> 0x00000000
    }
}

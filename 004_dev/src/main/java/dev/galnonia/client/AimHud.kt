/*
 * Draws a small panel beside the screen centre that describes the bet spot nearest the crosshair
 * on a table, for the player's own seat. It finds the table's anchor from the targeted block and
 * converts the exact hit point into model coordinates with TableTransform. It then compares that
 * point against each BetSpot's pivot from TableBones. Text comes from CasinoState.spotText, and
 * seat and phase data come from TableClientState. Every failed lookup returns early, so nothing is
 * drawn.
 */
package dev.galnonia.client

import dev.galnonia.block.BaccaratTableBlock
import dev.galnonia.block.BaccaratTableBlockEntity
import dev.galnonia.block.CasinoBlocks
import dev.galnonia.block.TableBones
import dev.galnonia.block.TableTransform
import dev.galnonia.game.BetSpot
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2350
import net.minecraft.class_2741
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3965

/**
 * Small context readout beside the crosshair, shown only while a seated player
 * looks at one of the bet spots of a table.
 */
@Environment(EnvType.CLIENT)
object AimHud {
    private const val AIM_RADIUS_PX = 5.0

    fun render(ctx: class_332) {
        val mc = class_310.method_1551()
        // Nothing is drawn while a screen is open or while field_1842 is set.
        if (mc.field_1690.field_1842 || mc.field_1755 != null) return
        val world = mc.field_1687 ?: return
        val self = mc.field_1724 ?: return
        // Only block hits continue; any other kind of target, or no target, returns here.
        val hit = mc.field_1765 as? class_3965 ?: return

        val anchor = BaccaratTableBlock.anchorOf(world, hit.method_17777()) ?: return
        val state = world.method_8320(anchor)
        if (!state.method_27852(CasinoBlocks.TABLE)) return
        val be = world.method_8321(anchor) as? BaccaratTableBlockEntity ?: return

        // A table state without the facing property falls back to field_11043, so the transform
        // always has a direction.
        val forward: class_2350 = if (state.method_28498(class_2741.field_12481))
            state.method_11654(class_2741.field_12481) else class_2350.field_11043
        val model = TableTransform.toModel(anchor, forward, hit.method_17784())

        val seat = TableClientState.get(anchor) ?: return
        val mySeat = seat.seat
        // A seat number of zero or below means the player is not seated at this table.
        if (mySeat <= 0) return

        var best: BetSpot? = null
        // Distances are compared as squares in x and z only, so the threshold is 25 for a 5 px
        // radius. An offset of 3,3 (18) matches and 4,4 (32) does not. Because the test is strict,
        // ties keep the earlier entry.
        var bestD = AIM_RADIUS_PX * AIM_RADIUS_PX
        for (s in BetSpot.entries) {
            // Bet spots whose bone has no pivot in this table's model are skipped.
            val p = TableBones.pivot(be.modelName, s.bone(mySeat)) ?: continue
            val dx = p[0] - model[0]
            val dz = p[2] - model[2]
            val d = dx * dx + dz * dz
            if (d < bestD) { bestD = d; best = s }
        }
        val spot = best ?: return

        val info = CasinoState.spotText[spot.suffix] ?: return
        val t = seat
        val symbol = t.symbol

        val lines = buildList {
            add("§f${info.name}  §6${info.mult}" to 0xFFFFFF)
            add("§7${info.desc}" to 0xFFFFFF)
            add("§7ขั้นต่ำ §f${money(info.min, symbol)} §8· §7สูงสุด §f${money(info.max, symbol)}" to 0xFFFFFF)
            val mine = t.mineOn(spot)
            // The branches run in order, so a closed phase hides an existing stake, and a
            // non-positive endsAt picks the first prompt over the second.
            when {
                t.phase != "BETTING" -> add("ยังไม่เปิดรับเดิมพัน" to 0x8A8A92)
                mine > 0 -> add("วางไว้ ${money(mine, symbol)}" to 0xFFF2C94C.toInt())
                t.endsAt <= 0L -> add("คลิกขวาเพื่อเปิดตา" to 0x4CBF5A)
                else -> add("คลิกขวาเพื่อวางเดิมพัน" to 0x4CBF5A)
            }
        }

        val g = GameUi
        val tr = mc.field_1772
        // The width fits the widest line plus 16 px, and the height is 11 px per line plus 9.
        var w = lines.maxOf { tr.method_1727(it.first) } + 16
        val h = lines.size * 11 + 9
        val x = ctx.method_51421() / 2 + 14
        val y = ctx.method_51443() / 2 + 8
        g.inset(ctx, x, y, w, h)
        // A 2 px strip down the left edge takes its colour from spineColour.
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, spineColour(spot))
        g.divider(ctx, x + 7, x + w - 5, y + 16)
        var ly = y + 5
        lines.forEachIndexed { i, (text, colour) ->
            ctx.method_51433(tr, text, x + 8, ly, colour, false)
            // The first line advances 13 px so the second line (y+18) clears the divider drawn at
            // y+16.
            ly += if (i == 0) 13 else 11
        }
    }

    /**
     * The "%,d" format groups thousands using the default locale, so 12500 gives "12,500" followed
     * by the symbol.
     */
    private fun money(v: Long, symbol: String) = "%,d".format(v) + " " + symbol

    private fun spineColour(spot: BetSpot): Int = when (spot) {
        BetSpot.PLAYER, BetSpot.PLAYER_PAIR -> 0xFF5BC8FF.toInt()
        BetSpot.BANKER, BetSpot.BANKER_PAIR -> 0xFFFF5B5B.toInt()
        BetSpot.TIE -> 0xFF5BFF9B.toInt()
    }
}

/*
 * Lets the user choose between creating a normal single boss and a random pool. Either choice
 * saves the pending config, sends a "create" BossActionPayload whose third argument is the kind,
 * "" or "pool", and returns to the parent. Back and close return without saving or sending. The
 * layout is computed in init and reused by render and the click hit tests.
 */
package dev.solrovio.client.screens

import dev.solrovio.client.ClientBoss
import dev.solrovio.network.BossActionPayload
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Small choice between creating a normal boss and a random pool. */
@Environment(EnvType.CLIENT)
class CreateBossChoiceScreen(private val parent: class_437) :
    class_437(class_2561.method_43470("Create")), UiAutoScale {

    private val panelW = 260
    private val panelH = 150
    private var px = 0
    private var py = 0

    private var bNormal = IntArray(4)
    private var bRandom = IntArray(4)
    private var bBack = IntArray(4)

    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    override fun method_25426() {
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        // Two full-width 22 px rows whose tops are 32 px apart; Back sits 26 px above the panel's
        // bottom edge.
        bNormal = intArrayOf(px + 16, py + 38, panelW - 32, 22)
        bRandom = intArrayOf(px + 16, py + 70, panelW - 32, 22)
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
    }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        method_25420(ctx, mx, my, delta)
        Ui.panel(ctx, px, py, panelW, panelH)
        Ui.title(ctx, field_22793, Ui.colorize("§fCreate Boss"), px + panelW / 2, py + 14, 0xFFFFFF)
        // Each choice button gets its own background colour.
        Ui.button(ctx, field_22793, bNormal, "§aNormal §7— บอสเดี่ยวปกติ", mx, my, 0xCC1F4D1F.toInt())
        Ui.button(ctx, field_22793, bRandom, "§dRandom §7— พูลสุ่มหลายตัว", mx, my, 0xFF27272C.toInt())
        Ui.button(ctx, field_22793, bBack, "§7‹ Back", mx, my)
        super.method_25394(ctx, mx, my, delta)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            when {
                // An empty kind requests a normal boss, and "pool" requests a random pool.
                Ui.hit(bNormal, mx, my) -> { create(""); return true }
                Ui.hit(bRandom, mx, my) -> { create("pool"); return true }
                Ui.hit(bBack, mx, my) -> { field_22787?.method_1507(parent); return true }
            }
        }
        return super.method_25402(mx, my, button)
    }

    private fun create(kind: String) {
        // Saves first, so pending edits go out before the create request.
        ClientBoss.sendSave()
        ClientPlayNetworking.send(BossActionPayload("create", "", kind))
        // Returns at once, without waiting for any reply to the request.
        field_22787?.method_1507(parent)
    }

    /**
     * Unlike create, closing neither saves nor sends anything.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }
    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421(): Boolean = false
}

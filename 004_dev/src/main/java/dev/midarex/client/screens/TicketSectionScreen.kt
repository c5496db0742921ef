/*
 * Shows a centred panel with a configured YES/NO status and three buttons. "Get" and "set" each
 * send a BannerTicketActionPayload to the server, and "Back" reopens the parent screen. Layout is
 * computed in method_25426; method_25394 and method_25402 then reuse the same rectangles for
 * drawing and hit-testing.
 */
package dev.midarex.client.screens

import dev.midarex.client.ClientBannerConfig
import dev.midarex.network.BannerTicketActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Poké Materializer ticket screen: get a ticket or set the ticket key from the held item.
 */
@Environment(EnvType.CLIENT)
class TicketSectionScreen(private val parent: class_437) : class_437(class_2561.method_43470("Ticket")) {

    private val panelW = 320
    private val panelH = 160
    private var px = 0
    private var py = 0

    /**
     * Each button is four ints, read as x, y, width and height, and shared by Ui.button for
     * drawing and Ui.hit for clicks; they stay zero-sized until layout runs.
     */
    private var bGet = IntArray(4)
    private var bSet = IntArray(4)
    private var bBack = IntArray(4)

    override fun method_25426() {
        // Centres the panel: with a 400-wide screen, px = (400 - 320) / 2 = 40, so the buttons
        // start at 56 and are 288 wide.
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        val bx = px + 16; val bw = panelW - 32
        bGet = intArrayOf(bx, py + 58, bw, 20)
        bSet = intArrayOf(bx, py + 86, bw, 20)
        bBack = intArrayOf(bx, py + panelH - 26, 70, 18)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        val cx = px + panelW / 2
        // The status line reads only whether the ticket item NBT string in the client config has
        // non-whitespace content; it does not check the server.
        val configured = ClientBannerConfig.config.ticket.itemNbt.isNotBlank()

        Ui.title(c, field_22793, Ui.colorize("§fPoké Materializer"), cx, py + 12, 0xFFFFFF)
        Ui.sep(c, px + 16, py + 26, px + panelW - 16)

        // status บรรทัดเดียว
        c.method_27534(field_22793, Ui.colorize("ตั้งค่าแล้ว: ${if (configured) "§aYES" else "§cNO"}"), cx, py + 38, 0xFFFFFF)

        Ui.button(c, field_22793, bGet, "§aรับ Poké Materializer 1 ใบ", mouseX, mouseY, 0xCC1F4D1F.toInt())
        Ui.button(c, field_22793, bSet, "§eตั้งกุญแจจากไอเทมในมือ", mouseX, mouseY, 0xCC6A5A1A.toInt())
        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        // Only button 0 is handled here; other buttons and misses fall through to the superclass.
        if (b == 0) {
            when {
                // The payload carries only the action word; the server side decides what "get" and
                // "set" do.
                Ui.hit(bGet, mx, my) -> { ClientPlayNetworking.send(BannerTicketActionPayload("get")); return true }
                Ui.hit(bSet, mx, my) -> { ClientPlayNetworking.send(BannerTicketActionPayload("set")); return true }
                Ui.hit(bBack, mx, my) -> { field_22787?.method_1507(parent); return true }
            }
        }
        return super.method_25402(mx, my, b)
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421() = false
}

/*
 * Draws a scrollable column of cards from EvClientState.menuTypes, each with an accent strip,
 * name, description, field count and status. Clicking a card opens a list screen. method_25426
 * sends "menu" through EvClientState, and the body shows a loading line until menuTypes has
 * entries. The scroll offset comes from smooth, which the wheel and scrollbar drag feed and
 * drawBody reads every frame to place the cards.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class EvHubScreen(parent: class_437? = null) : EvBaseScreen("Event", parent) {

    private var scroll = 0
    private val cardH = 40
    private val gap = 6

    override fun method_25426() {
        super.method_25426()
        EvClientState.send("menu")
    }

    override fun panelWidth() = 360
    override fun contentHeight(): Int {
        val rows = EvClientState.menuTypes.size.coerceAtLeast(1)
        // An empty list still counts as one row, which leaves room for the loading line. For
        // example, 3 types give 14 + 3*46 + 4 = 156, capped at availableContentH().
        return (14 + rows * (cardH + gap) + 4).coerceAtMost(availableContentH())
    }

    override fun drawBody(
        context: class_332, mouseX: Int, mouseY: Int, delta: Float,
    ) {
        val types = EvClientState.menuTypes

        var y = contentTop + 2
        context.method_51433(field_22793, "§7เลือกประเภทอีเวนต์", contentLeft, y, 0xC8C8CC, false)
        y += 12

        val listTop = y
        val listBottom = contentBottom - 2
        val viewH = (listBottom - listTop).coerceAtLeast(cardH)
        val contentH = types.size * (cardH + gap)

        if (types.isEmpty()) {
            context.method_51433(field_22793, "§8กำลังโหลด…", contentLeft, listTop + 8, 0x6A6A70, false)
            return
        }

        // The scroll limit is the overflow. With 5 types, contentH is 230; if viewH is 150, scroll
        // stays within 0..80, and it is held at 0 when everything fits.
        scroll = smooth.tick((contentH - viewH).coerceAtLeast(0))

        context.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        val cw = contentW - 8
        clipped(listTop, listBottom) {
            types.forEachIndexed { i, t ->
                val cy = listTop + i * (cardH + gap) - scroll
                // Cards lying wholly above or below the visible band are skipped, with no drawing
                // and no hit area.
                if (cy + cardH < listTop || cy > listBottom) return@forEachIndexed
                // Checking listTop/listBottom stops a card scrolled partly out of view from
                // lighting up when the pointer is outside the list.
                val hovered = mouseX in contentLeft until (contentLeft + cw) &&
                    mouseY in cy until (cy + cardH) &&
                    mouseY in listTop until listBottom
                context.method_25294(contentLeft, cy, contentLeft + cw, cy + cardH,
                    if (hovered) 0x55253040 else 0x33000000)
                // Running takes priority over ready, which takes priority over having no fields;
                // any other case means fields exist but none is ready.
                val accent = when {
                    t.running > 0 -> 0xEE3478D8.toInt()
                    t.ready > 0 -> 0xCC1EA64C.toInt()
                    t.count == 0 -> 0xBB3A4056.toInt()
                    else -> 0xCCC0303E.toInt()
                }
                context.method_25294(contentLeft, cy, contentLeft + 2, cy + cardH, accent)

                val status = when {
                    t.running > 0 -> if (t.family == "hunt") "§bกำลังเล่น ${t.running}" else "§bกำลังแข่ง ${t.running}"
                    t.ready > 0 -> "§aพร้อม ${t.ready}/${t.count}"
                    t.count == 0 -> "§8ยังไม่มีสนาม"
                    else -> "§eยังไม่พร้อม"
                }
                val countLine = "§7${t.count} สนาม"
                val rightW = maxOf(EvUi.width(status), EvUi.width(countLine))
                // This reserves 20 for the insets, the right-hand column width and an 8 gap, with
                // a floor of 40. For example, cw 340 and rightW 50 leave 262.
                val textW = (cw - 20 - rightW - 8).coerceAtLeast(40)
                context.method_51433(
                    field_22793, EvUi.trimW("§f${t.name}", textW),
                    contentLeft + 10, cy + 8, 0xFFFFFF, false,
                )
                if (t.desc.isNotBlank()) {
                    context.method_51433(
                        field_22793, EvUi.trimW("§7${t.desc}", textW),
                        contentLeft + 10, cy + 22, 0xC8C8CC, false,
                    )
                }
                context.method_51433(
                    field_22793, countLine,
                    contentLeft + cw - 10 - EvUi.width(countLine), cy + 8, 0xFFFFFF, false,
                )
                context.method_51433(
                    field_22793, status,
                    contentLeft + cw - 10 - EvUi.width(status), cy + 22, 0xFFFFFF, false,
                )
                rowHit(contentLeft, cy, cw, cardH, listTop, listBottom) { open(t) }
            }
        }
        // This pairs with the method_44379 call above that set the list bounds.
        context.method_44380()
        scrollbar(
            context, contentLeft + cw + 2, listTop, viewH, contentH, viewH, scroll,
        ) { smooth.drag(it) }
    }

    private fun open(t: EvTypeRow) {
        // Only these families have a list screen on the client.
        when (t.family) {
            "hunt", "race", "team" -> {}
            else -> {
                // Unsupported families only set a status line and stay on this screen.
                status = "§eมอดฝั่งเครื่องนี้ยังไม่มีหน้าจอของ '${t.name}'"
                return
            }
        }
        // If field_22787 is null, nothing happens. A blank name falls back to "Event" as the
        // title.
        field_22787?.method_1507(EvRaceListScreen(t.id, t.name.ifBlank { "Event" }, this))
    }

    override fun method_25401(
        mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double,
    ): Boolean {
        // The wheel amount is scaled by the card pitch, so one notch (1.0) passes 46/16 = 2.875 to
        // smooth.wheel.
        smooth.wheel(vAmount * (cardH + gap) / 16.0)
        return true
    }
}

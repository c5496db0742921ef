/*
 * Shows the zones from PlClientState.zones as rows in a scrolled, clipped list, with a pinned add
 * panel and footer below it. Each frame, drawBody works out the list area as the content area
 * minus ADD_H, gets the scroll offset from smooth.tick, and draws only the rows that are visible.
 * The delete and add buttons do not edit the list locally; they send "zone_del" or "zone_add"
 * through PlClientState.send, and the list changes only when new zone data reaches the client. The
 * mouse wheel feeds the same smooth scroller, and clicks, keys and typed characters go to
 * nameField first.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.floor

/**
 * No-spawn zones: a scrollable list of zones with per-row delete and an add
 * panel (the new zone is added at the player's position).
 *
 * The list scrolls inside a clipped inset well with an overlay scrollbar,
 * while the add panel and footer stay pinned.
 */
@Environment(EnvType.CLIENT)
class PlZoneScreen(parent: class_437?) : PlBaseScreen("No-Spawn Zones", parent) {
    /**
     * The bounds start at zero and are replaced every frame by setBounds in drawBody before the
     * field is rendered.
     */
    private val nameField = PlField(0, 0, 0, 0, "ชื่อโซน เช่น hub", 32)
    /**
     * This is the slider's starting value and is updated by the slider callback, but the add
     * button reads sliderValue("radius", radius) rather than this field.
     */
    private var radius = 64.0

    private var scroll = 0

    private val rowH = 24

    override fun panelWidth(): Int = 420

    override fun contentHeight(): Int {
        // An empty list still reserves one row, for the placeholder line. For example, 3 zones
        // take 72 plus ADD_H 62, giving 134, capped at availableContentH().
        val listH = (PlClientState.zones.size * rowH).coerceAtLeast(rowH)
        return (listH + ADD_H).coerceAtMost(availableContentH())
    }

    override fun drawBody(
        context: class_332,
        mouseX: Int,
        mouseY: Int,
        delta: Float,
    ) {
        val zones = PlClientState.zones
        val listTop = contentTop
        val listBottom = contentBottom - ADD_H
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        val contentH = zones.size * rowH
        // The maximum scroll is total row height minus visible height, never below 0. For example,
        // 10 zones take 240 in a 120 view, so 120 is passed as the limit.
        scroll = smooth.tick((contentH - viewH).coerceAtLeast(0))

        // Inset list well with the zone rows inside.
        PlUi.drawWell(context, contentLeft, listTop, contentW, viewH)
        if (zones.isEmpty()) {
            context.method_51433(
                field_22793,
                "§7ยังไม่มีโซนห้ามเกิด",
                contentLeft + 6,
                PlUi.centerY(listTop, viewH),
                0xC8C8CC,
                false,
            )
        }
        val barX = contentRight - 4
        context.method_44379(contentLeft, listTop, contentRight, listBottom)
        // These hold the list bounds only while rows are drawn and are reset to the full Int range
        // after the clip ends.
        clipTop = listTop
        clipBottom = listBottom
        var y = listTop - scroll
        for (z in zones) {
            // Rows entirely above or below the well are skipped, but y still advances so the rows
            // after them stay in place.
            if (y + rowH <= listTop || y >= listBottom) {
                y += rowH
                continue
            }
            // The background is clamped to the well so a partly scrolled row does not paint past
            // it, and its shade alternates on the zone's own index.
            context.method_25294(
                contentLeft,
                y.coerceAtLeast(listTop),
                barX - 2,
                (y + rowH).coerceAtMost(listBottom),
                if (z.index % 2 == 0) 0x33000000 else 0x22000000,
            )
            button(context, barX - 20, y + 4, 16, 14, mouseX, mouseY, 0xCCC0303E.toInt(), "§c✖") {
                // The zone is identified by z.index from the server data, not by its position in
                // this list.
                PlClientState.send("zone_del", "{\"index\":${z.index}}")
                setStatus("§eลบโซน ${z.name}")
            }
            // This is the text width from contentLeft+6 to 6 pixels short of the delete column.
            // For example, contentLeft 10 and barX 426 give 426-24-16-6 = 380.
            val rw = barX - 24 - (contentLeft + 6) - 6
            val textY = PlUi.centerY(y, rowH, 2)
            context.method_51433(
                field_22793,
                PlUi.trimW("§f${z.name.ifBlank { "zone" }} §7รัศมี ${z.radius}", rw),
                contentLeft + 6,
                textY,
                0xFFFFFF,
                false,
            )
            context.method_51433(
                field_22793,
                PlUi.trimW("§7${z.dim} §8· §7${z.x}, ${z.y}, ${z.z}", rw),
                contentLeft + 6,
                textY + field_22793.field_2000 + 2,
                0xC8C8CC,
                false,
            )
            y += rowH
        }
        // This closes the clip opened before the loop, so the scrollbar and add panel are drawn
        // unclipped.
        context.method_44380()
        clipTop = Int.MIN_VALUE
        clipBottom = Int.MAX_VALUE
        scrollbar(context, barX, listTop, viewH, contentH, viewH, scroll) { smooth.drag(it) }

        // Add-zone panel (pinned).
        var ay = listBottom + 4
        nameField.setBounds(contentLeft, ay, contentW - 66, 16)
        nameField.render(context)
        button(
            context,
            contentRight - 60,
            ay,
            60,
            16,
            mouseX,
            mouseY,
            0xCC1EA64C.toInt(),
            "Add Here",
        ) {
            // A blank name becomes "zone", the radius is truncated to Int, and the name is escaped
            // before being placed inside the JSON string. No coordinates are sent.
            val n = nameField.text.ifBlank { "zone" }
            val r = sliderValue("radius", radius).toInt()
            PlClientState.send(
                "zone_add",
                "{\"name\":\"${PlTierListScreen.escape(n)}\",\"radius\":$r}",
            )
            setStatus("§aเพิ่มโซนที่ตำแหน่งของคุณแล้ว")
            nameField.clear()
        }
        // The vertical steps are 4 + 20 + 18 plus one text line, which fits inside ADD_H of 62.
        ay += 20
        slider(
            context,
            "radius",
            contentLeft,
            ay,
            contentW,
            mouseX,
            mouseY,
            "Radius",
            radius,
            8.0,
            1024.0,
            8.0,
            { "${PlUi.num(it)} บล็อก" },
        ) { radius = it }
        ay += 18

        // The player can be null, which leaves the line empty. Coordinates are floored, so -0.5
        // shows as -1 rather than the 0 that toInt alone would give.
        val p = class_310.method_1551().field_1724
        context.method_51433(
            field_22793,
            PlUi.trimW(
                if (p != null) {
                    "§7จะเพิ่มที่ ${floor(p.method_23317()).toInt()}, ${floor(p.method_23318()).toInt()}, ${floor(p.method_23321()).toInt()}"
                } else {
                    ""
                },
                contentW,
            ),
            contentLeft,
            ay,
            0xC8C8CC,
            false,
        )
    }

    override fun drawFooter(
        context: class_332,
        mouseX: Int,
        mouseY: Int,
    ) {
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
    }

    override fun method_25401(
        mouseX: Double,
        mouseY: Double,
        hAmount: Double,
        vAmount: Double,
    ): Boolean {
        // Only the vertical amount is used, and the event always counts as handled.
        smooth.wheel(vAmount)
        return true
    }

    override fun fieldsClicked(
        mouseX: Double,
        mouseY: Double,
    ): Boolean = nameField.mouseClicked(mouseX, mouseY)

    override fun keysHandled(keyCode: Int): Boolean = nameField.keyPressed(keyCode)

    /**
     * A typed character goes to the name field first and falls back to the base screen only if the
     * field does not take it.
     */
    override fun method_25400(
        chr: Char,
        modifiers: Int,
    ): Boolean = nameField.charTyped(chr) || super.method_25400(chr, modifiers)

    companion object {
        private const val ADD_H = 62
    }
}

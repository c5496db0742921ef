/*
 * Builds a client-only tools panel as a list of fixed-height rows, each pairing a height with a
 * drawing lambda, and rebuilds that list on every call to rows(). drawBody sums the row heights,
 * takes a scroll offset from smooth, draws only the rows near the visible band and then the
 * scrollbar. The test buttons send commands through PlClientState.send with a JSON body naming the
 * selected tier, which is held in tierPick and shared between the chip row and those buttons.
 * Mouse-wheel input and scrollbar drags both feed smooth, which drawBody reads each frame.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PlToolsScreen(parent: class_437?) : PlBaseScreen("Tools", parent) {

    /**
     * Stays empty until rows() finds at least one tier, then defaults to the first tier id. The
     * chip row's callback overwrites it when the user picks another tier.
     */
    private var tierPick = ""

    /**
     * h is the vertical space the row reserves, and draw receives the row's top y plus the mouse
     * position. Both contentHeight and drawBody add up h, so h must cover everything draw paints.
     */
    @Environment(EnvType.CLIENT)
    private class Row(val h: Int, val draw: (class_332, y: Int, mouseX: Int, mouseY: Int) -> Unit)

    override fun panelWidth() = 430

    /**
     * Pixel offset into the row list, recomputed on every drawBody call from smooth.tick.
     */
    private var scroll = 0

    // Sized to the rows, capped to the available content height.
    override fun contentHeight(): Int {
        // Builds the full row list only to add up its heights, so the panel grows with its content
        // until the available height caps it.
        var total = 0
        for (r in rows()) total += r.h
        return total.coerceAtMost(availableContentH())
    }

    private fun rows(): List<Row> {
        val rows = ArrayList<Row>()
        // Every row trims and right-aligns its text against this width, which is 8 px narrower
        // than contentW.
        val w = contentW - 8

        // ===== Test =====
        rows.add(header(w, "Test"))
        // Turns the tiers into id-to-name pairs for chipRow. The id is what gets sent and the name
        // is what gets shown.
        val tiers = PlClientState.editTiers.map { it.id to it.name }
        if (tiers.isEmpty()) {
            rows.add(Row(14) { g, y, _, _ ->
                g.method_51433(field_22793, PlUi.trimW("\u00A7e\u0E22\u0E31\u0E07\u0E44\u0E21\u0E48\u0E21\u0E35\u0E23\u0E30\u0E14\u0E31\u0E1A — \u0E2A\u0E23\u0E49\u0E32\u0E07\u0E17\u0E35\u0E48\u0E2B\u0E19\u0E49\u0E32 Tiers \u0E01\u0E48\u0E2D\u0E19", w), contentLeft, y + 2, 0xC8C8CC, false)
            })
        } else {
            if (tierPick.isBlank()) tierPick = tiers.first().first
            rows.add(Row(chipRowHeight(w, tiers) + 4) { g, y, mx, my ->
                chipRow(g, contentLeft, y, contentLeft + w, mx, my, tiers, tierPick) { tierPick = it }
            })
            // spawn buttons
            rows.add(Row(22) { g, y, mx, my ->
                var bx = contentLeft
                // Splits the width into three buttons with two 6 px gaps. For example, w=422 gives
                // 410/3=136, which stays as is, while w=200 gives 62, which is raised to 70.
                val bw = ((w - 12) / 3).coerceIn(70, 150)
                button(g, bx, y, bw, 18, mx, my, 0xCC1EA64C.toInt(), "Force Spawn") {
                    // The tier id is escaped before it goes inside the JSON string literal.
                    PlClientState.send("force_spawn", "{\"tier\":\"${PlTierListScreen.escape(tierPick)}\"}")
                    setStatus("§aสั่งเกิดกล่องรอบตัวแล้ว")
                }
                bx += bw + 6
                button(g, bx, y, bw, 18, mx, my, 0xAA22324E.toInt(), "Spawn In Front") {
                    PlClientState.send("test_spawn", "{\"tier\":\"${PlTierListScreen.escape(tierPick)}\"}")
                    setStatus("§aวางกล่องตรงหน้าแล้ว")
                }
                bx += bw + 6
                button(g, bx, y, bw, 18, mx, my, 0xCCC0303E.toInt(), "Clear My Crate") {
                    PlClientState.send("clear_mine")
                    setStatus("§eเก็บกล่องของคุณแล้ว")
                }
            })
            rows.add(Row(22) { g, y, mx, my ->
                button(g, contentLeft, y, 140, 18, mx, my, 0xCC7A38C6.toInt(), "Simulate 10000") {
                    PlClientState.send("simulate", "{\"tier\":\"${PlTierListScreen.escape(tierPick)}\",\"runs\":10000}")
                    setStatus("§aกำลังจำลอง...")
                }
                // The click handler uses the value read at draw time, so it flips that value and
                // picks its status message from the old state. Starting from false, the flag
                // becomes true and the "on" message is shown.
                val hb = PlClientState.showHitBox
                button(g, contentLeft + 146, y, 150, 18, mx, my,
                    if (hb) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(),
                    if (hb) "Show hit box: ON" else "Show hit box: OFF") {
                    PlClientState.showHitBox = !hb
                    if (!hb) setStatus("§aโชว์กรอบคลิกของกล่องในระยะ 32 บล็อก")
                    else setStatus("§7ปิดกรอบคลิกแล้ว")
                }
            })
            rows.add(Row(13) { g, y, _, _ ->
                g.method_51433(field_22793, PlUi.trimW("§7Force Spawn = เกิดรอบตัวคุณด้วยกฎจริงของระบบ (ผิวดิน/ถ้ำ · ระยะ · ระยะห่าง · โซนห้าม)", w), contentLeft, y + 1, 0xC8C8CC, false)
            })
            rows.add(Row(13) { g, y, _, _ ->
                g.method_51433(field_22793, PlUi.trimW("§7Spawn In Front = วางตรงหน้า 6 บล็อก ไว้ดูโมเดล/อนิเมชั่น §8· §7ทั้งคู่ข้ามคูลดาวน์และโควตา", w), contentLeft, y + 1, 0xC8C8CC, false)
            })
        }

        val sim = PlClientState.simulateJson
        if (sim != null) {
            // Each field is read in its own try block, so a missing or wrongly typed field falls
            // back to 0 or an empty string instead of throwing.
            val runs = try { sim.get("runs")?.asInt ?: 0 } catch (e: Exception) { 0 }
            val items = try { sim.get("items")?.asLong ?: 0L } catch (e: Exception) { 0L }
            val simTier = try { sim.get("tier")?.asString ?: "" } catch (e: Exception) { "" }
            // Shows the tier's display name when the id matches a loaded tier, and otherwise shows
            // the raw id.
            val tierName = PlClientState.editTiers.firstOrNull { it.id == simTier }?.name ?: simTier
            rows.add(header(w, "Simulation  §7($tierName)"))
            rows.add(Row(14) { g, y, _, _ ->
                val rate = if (runs > 0) items.toDouble() / runs else 0.0
                val t = "§7เปิด §f${runs} §7ครั้ง ได้ของรวม §f${items} §7ชิ้น §8· §7เฉลี่ย §f${"%.2f".format(rate)} §7ชิ้น/กล่อง"
                g.method_51433(field_22793, PlUi.trimW(t, w), contentLeft, y + 2, 0xC8C8CC, false)
            })
            // If rows is missing or not an array, the result is null and no per-item rows are
            // added.
            val simRows = try { sim.getAsJsonArray("rows") } catch (e: Exception) { null }
            simRows?.forEach { e ->
                val row = try { e.asJsonObject } catch (ex: Exception) { return@forEach }
                val name = row.get("name")?.asString ?: return@forEach
                val count = row.get("count")?.asLong ?: 0L
                val per = row.get("perCrate")?.asDouble ?: 0.0
                rows.add(Row(13) { g, y, _, _ ->
                    val right = "§f${"%.3f".format(per)} §7/กล่อง §8(${count})"
                    val rw = PlUi.width(right)
                    g.method_51433(field_22793, PlUi.trimW("§f$name", w - rw - 8), contentLeft, y + 1, 0xFFFFFF, false)
                    g.method_51433(field_22793, right, contentLeft + w - rw, y + 1, 0xC8C8CC, false)
                })
            }
        }

        // ===== Counters =====
        rows.add(header(w, "Counters"))
        rows.add(counter(w, "กล่องที่เกิดทั้งหมด (spawned)", PlClientState.statLong("spawned"), 0xFF4A9EFF.toInt()))
        rows.add(counter(w, "เปิดสำเร็จ (opened)", PlClientState.statLong("opened"), 0xFF3FB950.toInt()))
        rows.add(counter(w, "หมดอายุไม่มีใครเปิด (expired)", PlClientState.statLong("expired"), 0xFFB0B0B0.toInt()))
        val lost = PlClientState.statLong("lost")
        // The lost counter gets a red label and value only when it is above zero, and is greyed
        // out otherwise.
        rows.add(counter(w, if (lost > 0) "§cของที่ไม่ได้ลงพื้น (lost)" else "ของที่ไม่ได้ลงพื้น (lost)", lost, if (lost > 0) 0xFFFF5555.toInt() else 0xFF6A6A6A.toInt()))
        rows.add(Row(13) { g, y, _, _ ->
            g.method_51433(field_22793, PlUi.trimW("§7ของจะลงพื้นอย่างเดียว ถ้าพื้นที่ยังไม่โหลดจะรอไว้ก่อน แล้วค่อยร่วงตอนมีคนกลับไป", w), contentLeft, y + 1, 0xC8C8CC, false)
        })
        rows.add(counter(w, "ถูกกันเพราะ AFK", PlClientState.statLong("blockedAfk"), 0xFFE1A04D.toInt()))
        rows.add(counter(w, "ถูกกันเพราะเดินไม่ถึงระยะ", PlClientState.statLong("blockedWalk"), 0xFFE1A04D.toInt()))
        rows.add(counter(w, "ถูกกันเพราะคูลดาวน์การเปิด", PlClientState.statLong("blockedOpenCooldown"), 0xFFE1A04D.toInt()))
        rows.add(counter(w, "ถูกกันเพราะโควตากลุ่มเต็ม", PlClientState.statLong("blockedQuota"), 0xFFB0B0B0.toInt()))
        rows.add(counter(w, "ถูกกันเพราะใกล้กล่องอื่น", PlClientState.statLong("blockedSeparation"), 0xFFB0B0B0.toInt()))
        rows.add(counter(w, "หาที่เกิดไม่ได้", PlClientState.statLong("blockedNoSpot"), 0xFFB0B0B0.toInt()))

        // ===== Models =====
        rows.add(header(w, "Models"))
        // When there are no models, a single hint row replaces the list.
        if (PlClientState.models.isEmpty()) {
            rows.add(Row(13) { g, y, _, _ ->
                g.method_51433(field_22793, "§eไม่มีไฟล์ .bbmodel — วางไว้ที่ config/quatero/models", contentLeft, y + 1, 0xC8C8CC, false)
            })
        }
        PlClientState.models.forEach { m ->
            rows.add(Row(13) { g, y, _, _ ->
                val noMarker = m.problem.isBlank() && m.lengthMs > 0 && m.markerMs >= m.lengthMs
                val right = if (m.problem.isNotBlank()) "§c" + m.problem
                    else if (noMarker) "§eไม่มี marker §8/ ${PlTierEditScreen.fmtMs(m.lengthMs)}"
                    else "§7marker ${PlTierEditScreen.fmtMs(m.markerMs)} §8/ ${PlTierEditScreen.fmtMs(m.lengthMs)}"
                val rw = PlUi.width(right)
                // The size is the difference between entries 3–5 and entries 0–2 of box. For
                // example, [0,0,0,16,32,8] shows 1.00×2.00×0.50.
                val left = "§f${m.name}" + run {
                    val b = m.box
                    if (b == null) " §8· §cวัดขนาดไม่ได้"
                    else " §8· §7${dim(b[3] - b[0])}×${dim(b[4] - b[1])}×${dim(b[5] - b[2])}"
                }
                g.method_51433(field_22793, PlUi.trimW(left, w - rw - 8), contentLeft, y + 1, 0xFFFFFF, false)
                g.method_51433(field_22793, PlUi.trimW(right, rw), contentLeft + w - rw, y + 1, 0xC8C8CC, false)
            })
        }
        return rows
    }

    override fun drawBody(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The rows are rebuilt and summed the same way contentHeight does it.
        val rows = rows(); var total = 0; for (r in rows) total += r.h
        val visH = contentBottom - contentTop
        // The maximum scroll is the overflow beyond the visible height, floored at zero, so short
        // content never scrolls.
        scroll = smooth.tick((total - visH).coerceAtLeast(0))
        var y = contentTop - scroll
        for (r in rows) {
            // Only rows that overlap the visible band, widened by 20 px at the top and bottom, are
            // drawn. All rows still advance y, so positions stay consistent.
            if (y + r.h > contentTop - 20 && y < contentBottom + 20) r.draw(g, y, mouseX, mouseY)
            y += r.h
        }
        // Dragging the scrollbar is forwarded to smooth. The new offset takes effect on the next
        // drawBody.
        scrollbar(g, contentRight - 4, contentTop, visH, total, visH, scroll) { smooth.drag(it) }
    }

    override fun drawFooter(g: class_332, mouseX: Int, mouseY: Int) {
        // The footer buttons send commands with no JSON body and report the result through
        // setStatus.
        button(g, contentLeft, footerY, 110, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Rescan Models") {
            PlClientState.send("rescan"); setStatus("§aอ่านโฟลเดอร์ models ใหม่แล้ว")
        }
        button(g, contentLeft + 116, footerY, 110, 18, mouseX, mouseY, 0xBB3A4056.toInt(), "Reset Counters") {
            PlClientState.send("stats_reset"); setStatus("§eล้างตัวนับตัวกันแล้ว")
        }
        button(g, contentRight - 96, footerY, 96, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
    }

    /**
     * Every wheel event goes to smooth and is reported as handled, whatever the cursor position.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horiz: Double, vert: Double): Boolean {
        smooth.wheel(vert)
        return true
    }

    /**
     * Divides by 16 and formats to two decimals. For example, 24.0 becomes "1.50".
     */
    private fun dim(px: Double) = "%.2f".format(px / 16.0)

    /**
     * A header takes 16 px and draws its label 4 px below the row's top.
     */
    private fun header(w: Int, label: String): Row = Row(16) { g, y, _, _ ->
        g.method_51433(field_22793, PlUi.trimW("§b$label", w), contentLeft, y + 4, 0xFFFFFF, false)
    }

    /**
     * The label is trimmed to the width minus 60 px, which leaves room for the right-aligned
     * number drawn in the tone colour.
     */
    private fun counter(w: Int, label: String, value: Long, tone: Int): Row = Row(14) { g, y, _, _ ->
        g.method_51433(field_22793, PlUi.trimW("§7$label", w - 60), contentLeft, y + 2, 0xC8C8CC, false)
        val v = value.toString()
        g.method_51433(field_22793, v, contentLeft + w - PlUi.width(v), y + 2, tone, false)
    }
}

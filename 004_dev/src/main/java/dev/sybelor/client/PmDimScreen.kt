/*
 * Builds this page as a list of fixed-height rows from the dimension part of the shared client
 * state, and sends every edit to the server as a named action with a JSON body through
 * PmClientState.send. While PmClientState.state is null, buildRows returns only a loading row.
 * Otherwise each row pairs a height with a draw lambda that reads the captured dimension object
 * when drawn. Edits only send a request; nothing here changes d, so the shown values change only
 * when new state arrives.
 */
package dev.sybelor.client

import com.google.gson.JsonObject
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Dimension settings page of the "Premium" menu: which dimensions are timed,
 * the entry point, commands blocked inside, what happens when time runs out,
 * the messages shown to players and the live state.
 */
@Environment(EnvType.CLIENT)
class PmDimScreen(parent: class_437?) : PmBaseScreen("Premium — Dimension", parent) {
    init {
        sync()
    }

    private fun send(action: String, body: JsonObject) = PmClientState.send(action, body)

    override fun panelWidth(): Int = 460

    /**
     * A getter rather than a stored field, so each read sees the current PmClientState.state;
     * buildRows copies it once into s so the null check holds for the whole build.
     */
    private val state: PmState? get() = PmClientState.state

    override fun buildRows(): List<PmRow> {
        val out = ArrayList<PmRow>()
        val s = state
        // With no state yet there is nothing to show, so the page is a single loading row and
        // every section below is skipped.
        if (s == null) {
            out.add(PmRow(14) { ctx, y, _, _ -> ctx.method_51433(field_22793, "§7กำลังโหลด…", contentLeft, y, 0xA8B0C0, false) })
            return out
        }
        val d = s.dimension

        // ================= enabled dimensions =================
        out.add(section("มิติที่ใช้"))
        if (d.availableList.isEmpty()) out.add(note("§eเซิร์ฟเวอร์ยังไม่มีมิติอื่นนอกจากของวานิลลา — สร้างด้วย Multiworld ก่อน"))
        // Pairs each available id with its label, green with a check mark when the id is also in
        // worldList. For example, availableList [a, b] and worldList [b] give (a, "§7a") and (b,
        // "§a✔ b"); the click handler receives the id, not the label.
        val opts = d.availableList.map { id -> id to (if (d.worldList.contains(id)) "§a✔ $id" else "§7$id") }
        if (opts.isNotEmpty()) {
            out.add(PmRow(chipRowHeight(bodyW, opts)) { ctx, y, mx, my ->
                chipRow(ctx, contentLeft, y, contentLeft + bodyW, mx, my, opts, "") { id ->
                    // clicking a chip toggles that world on or off
                    val on = !d.worldList.contains(id)
                    setStatus(if (on) "§aเปิดใช้ $id" else "§7เอา $id ออกแล้ว")
                    val body = JsonObject(); body.addProperty("s", id); body.addProperty("b", on)
                    send("dim_world", body)
                }
            })
        }
        if (!d.enabled) out.add(note("§8ยังไม่ได้เลือกมิติ — ระบบนี้ปิดอยู่ทั้งหมด (ไม่มีการนับเวลา ไม่มีการบล็อกคำสั่ง)"))

        // ================= entry =================
        out.add(section("จุดเข้า"))
        // ifBlank also covers an empty string, so an unset entry shows the red placeholder instead
        // of an empty value.
        out.add(PmRow(12) { ctx, y, _, _ -> infoRow(ctx, contentLeft, y, bodyW, "ตำแหน่ง", d.entryText.ifBlank { "§cยังไม่ได้ตั้ง" }) })
        out.add(PmRow(20) { ctx, y, mx, my ->
            val w = 170.coerceAtMost(bodyW / 2)
            button(ctx, contentLeft, y, w, 18, mx, my, 0xCC1EA64C.toInt(), "Set Entry Here", d.enabled) {
                // The request carries an empty body, so the action name alone identifies it.
                setStatus("§7กำลังตั้งจุดเข้า…"); send("dim_entry", JsonObject())
            }
            ctx.method_51433(field_22793, PmUi.trimW("§7ต้องยืนอยู่ในมิติที่เลือกไว้", bodyW - w - 8), contentLeft + w + 8, PmUi.centerY(y, 18), 0xA8B0C0, false)
        })

        // ================= blocked commands (single field) =================
        out.add(section("คำสั่งที่ห้ามใช้ขณะอยู่ข้างใน"))
        // Each text field sends set_dim with its own key and the entered text as s; the fields
        // below repeat this with different keys.
        out.add(PmRow(14) { ctx, y, mx, my ->
            textRow(ctx, "dim_blocked", contentLeft, y, bodyW, mx, my, "รายชื่อคำสั่ง", d.blockedText, 400,
                "home, tpa, back, …") { v ->
                send("set_dim", JsonObject().apply { addProperty("key", "blocked"); addProperty("s", v) })
            }
        })
        out.add(note("§8คั่นด้วยลูกน้ำ ใส่เฉพาะชื่อคำสั่งแรก (ไม่ต้องมี /) — คำสั่งที่ไม่อยู่ในรายชื่อนี้ยังใช้ได้ตามปกติ"))
        out.add(note("§8ครอบทั้งการพิมพ์เองและปุ่มในเมนู G — ยกเว้นแอดมินตัวจริง (OP) ที่ยังใช้ได้ทุกคำสั่ง"))

        // ================= command gate status =================
        out.add(PmRow(12) { ctx, y, _, _ -> infoRow(ctx, contentLeft, y, bodyW, "ด่านคำสั่ง", if (d.gateAlive) "§aทำงานอยู่" else "§eยังไม่เห็นการทำงาน") })
        // The extra hint appears only while gateAlive is false.
        if (!d.gateAlive) out.add(note("§8ปกติจะขึ้น \"ทำงานอยู่\" ทันทีที่มีใครพิมพ์คำสั่งสักครั้ง — ถ้ายังไม่ขึ้นแปลว่า jar ฝั่งเซิร์ฟยังไม่อัป"))

        // ================= on time out =================
        out.add(section("เมื่อเวลาหมด"))
        out.add(PmRow(14) { ctx, y, mx, my ->
            textRow(ctx, "dim_exit", contentLeft, y, bodyW, mx, my, "คำสั่งพากลับ", d.exitCommand, 64,
                "spawn (เว้นว่าง = วาร์ปไปจุดเกิดของโลกหลัก)") { v ->
                send("set_dim", JsonObject().apply { addProperty("key", "exitCommand"); addProperty("s", v) })
            }
        })
        out.add(PmRow(14) { ctx, y, mx, my ->
            textRow(ctx, "dim_warnsec", contentLeft, y, bodyW, mx, my, "เตือนก่อนหมด (วินาที)", d.warnSecondsText, 40,
                "300, 60") { v ->
                send("set_dim", JsonObject().apply { addProperty("key", "warnSeconds"); addProperty("s", v) })
            }
        })
        // ================= messages =================
        out.add(section("ข้อความ"))
        out.add(PmRow(14) { ctx, y, mx, my ->
            textRow(ctx, "dim_msg_out", contentLeft, y, bodyW, mx, my, "หมดเวลา", d.outOfTimeMessage, 200, "", true) { v ->
                send("set_dim", JsonObject().apply { addProperty("key", "outOfTimeMessage"); addProperty("s", v) })
            }
        })
        out.add(PmRow(14) { ctx, y, mx, my ->
            textRow(ctx, "dim_msg_warn", contentLeft, y, bodyW, mx, my, "เตือนเวลา {left}", d.warnMessage, 200, "", true) { v ->
                send("set_dim", JsonObject().apply { addProperty("key", "warnMessage"); addProperty("s", v) })
            }
        })
        out.add(PmRow(14) { ctx, y, mx, my ->
            textRow(ctx, "dim_msg_blocked", contentLeft, y, bodyW, mx, my, "ห้ามใช้ {command}", d.blockedMessage, 200, "", true) { v ->
                send("set_dim", JsonObject().apply { addProperty("key", "blockedMessage"); addProperty("s", v) })
            }
        })

        // ================= live state =================
        out.add(section("สถานะ"))
        out.add(PmRow(12) { ctx, y, _, _ -> infoRow(ctx, contentLeft, y, bodyW, "อยู่ข้างในตอนนี้", "${d.inside} คน") })
        out.add(note("§8โควตานาทีต่อวันตั้งแยกของแต่ละระดับ ที่หน้า Bonuses → หมวด E"))
        out.add(note("§8เวลาเดินเฉพาะตอนออนไลน์และยืนอยู่ในมิติ · รีเซ็ตเที่ยงคืน (เวลาไทย)"))
        return out
    }

    /**
     * The title is drawn with a §b prefix, but lx is measured from the bare title, so the rule
     * starts 8 px past the title's measured width and runs to the right edge of the body.
     */
    private fun section(title: String) = PmRow(18) { ctx, y, _, _ ->
        ctx.method_51433(field_22793, "§b" + title, contentLeft, y + 5, 0xFFFFFF, false)
        val lx = contentLeft + PmUi.width(title) + 8
        ctx.method_25294(lx, y + 9, contentLeft + bodyW, y + 10, 0x33FFFFFF)
    }

    /**
     * Text is trimmed to bodyW so a long note stays inside the body, at the cost of cutting it
     * off.
     */
    private fun note(text: String) = PmRow(11) { ctx, y, _, _ ->
        ctx.method_51433(field_22793, PmUi.trimW(text, bodyW), contentLeft, y, 0xA8B0C0, false)
    }

    /**
     * The scroll height comes from the same row list that buildRows produces, so added rows
     * lengthen the scroll range.
     */
    override fun contentHeight(): Int = rowListHeight()
    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        drawRowList(context, mouseX, mouseY)
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // Back is 90 px wide but at most a third of the panel, and is placed 8 px in from the
        // panel's right edge.
        val backW = 90.coerceAtMost(panelW / 3)
        val backX = panelX + panelW - 8 - backW
        button(context, backX, footerY, backW, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Back") { back() }
        val left = panelX + 8
        // The autosave hint is skipped when less than 60 px lies between the left margin and the
        // Back button's 6 px gap. With panelW 460, the gap is 460 - 8 - 90 - 6 - 8 = 348 px, so
        // the hint is shown.
        if (backX - 6 - left < 60) return
        context.method_51433(field_22793, PmUi.trimW("§7บันทึกอัตโนมัติทุกครั้งที่แก้", backX - 6 - left), left, PmUi.centerY(footerY, 18), 0xA8B0C0, false)
    }

    /**
     * Only the vertical delta goes to rowSmooth, and returning true marks every wheel event as
     * handled, including horizontal ones.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        rowSmooth.wheel(vertical)
        return true
    }
}

/*
 * Builds a scrollable admin panel of player-facing message settings from the client's cached
 * PmState. buildRows stacks section headers, hint notes, editable text rows and one toggle. Each
 * editable row sends a set_cfg packet whose "key" is the setting name and whose value goes in "s"
 * for text or "b" for the toggle. Layout height, drawing and wheel scrolling are delegated to the
 * base screen's row-list helpers.
 */
package dev.sybelor.client

import com.google.gson.JsonObject
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Admin screen for every player-facing message: grant/warn/expire texts, the chat announcement,
 * the daily mail and the land-claim fly notices, each edited in place and saved via `set_cfg`.
 */
@Environment(EnvType.CLIENT)
class PmMessagesScreen(parent: class_437?) : PmBaseScreen("Premium — Messages", parent) {
    init { sync() }

    /**
     * Reads the shared PmClientState.state on every call, so each rebuild of the rows reflects the
     * latest values held there.
     */
    private fun state(): PmState? = PmClientState.state

    override fun panelWidth(): Int = 440

    override fun buildRows(): List<PmRow> {
        val out = ArrayList<PmRow>()
        val state = state()
        // With no state yet, only one loading row is returned, so no row can send set_cfg before
        // values exist.
        if (state == null) {
            out.add(PmRow(14) { ctx, y, _, _ ->
                ctx.method_51433(field_22793, "§7กำลังโหลด…", contentLeft, y, 0xA8B0C0, false)
            })
            return out
        }

        out.add(section("ข้อความถึงผู้เล่น"))
        out.add(note("§8ใส่ได้: §7{player} {tier} {days} {left} {until} §8· ใช้ §7& §8นำหน้าโค้ดสี"))
        out.add(text("grantMessage", "ตอนเริ่ม / ต่ออายุ", state.grantMessage))
        out.add(text("warnMessage", "ตอนใกล้หมด", state.warnMessage))
        out.add(text("expireMessage", "ตอนหมดอายุ", state.expireMessage))

        out.add(section("ประกาศในแชท"))
        out.add(PmRow(14) { ctx, y, mouseX, mouseY ->
            toggleRow(ctx, contentLeft, y, bodyW, mouseX, mouseY,
                "ประกาศให้ทั้งเซิร์ฟรู้ตอนมีคนเปิดใช้",
                !state.announceOff) { on ->
                // The toggle shows "announce on"; the stored key holds the inverse.
                setStatus(if (on) "§aเปิดประกาศแล้ว" else "§eปิดประกาศแล้ว")
                // Switching the toggle on sends b = false for announceOff, and switching it off
                // sends b = true.
                PmClientState.send("set_cfg", JsonObject().apply {
                    addProperty("key", "announceOff"); addProperty("b", !on)
                })
            }
        })
        out.add(text("announceFormat", "ข้อความประกาศ", state.announceFormat))

        out.add(section("เงินรายวันเข้า Mail"))
        out.add(note("§8ใส่ได้: §7{tier} {amount} {currency} {days}"))
        // The subject accepts up to 60 characters, even though the note below says the mailbox
        // shows only about 28.
        out.add(text("dailyMailSubject", "หัวข้อเมล", state.dailyMailSubject, max = 60))
        out.add(note("§8หัวข้อโชว์ในกล่องเมลแค่ราว 28 ตัวอักษร ที่เกินจะถูกตัด"))
        out.add(text("dailyMailBody", "เนื้อเมล", state.dailyMailBody))
        out.add(text("dailyNoticeMessage", "บอกในแชทตอนเงินเข้า", state.dailyNoticeMessage))
        out.add(note("§8เว้นว่างบรรทัดนี้ = ไม่ต้องบอกอะไรในแชท (เมลยังส่งเหมือนเดิม)"))

        out.add(section("สิทธิ์บินในเขตที่ดิน"))
        out.add(note("§8ขึ้นเป็น Action Bar เหนือช่องไอเทม — เว้นว่างไว้ = ไม่ต้องบอกอะไร"))
        out.add(text("flyOnMessage", "ตอนบินได้", state.flyOnMessage, max = 120))
        out.add(text("flyOffMessage", "ตอนบินไม่ได้แล้ว", state.flyOffMessage, max = 120))
        return out
    }

    /** One editable line. Clicking the value opens the editor; Enter saves. */
    private fun text(key: String, label: String, value: String, max: Int = 200): PmRow = PmRow(14) { ctx, y, mouseX, mouseY ->
        textRow(ctx, key, contentLeft, y, bodyW, mouseX, mouseY, label, value, max,
            "คลิกเพื่อพิมพ์", true) { v ->
            PmClientState.send("set_cfg", JsonObject().apply {
                // Text values travel under "s", keyed by the same name as the PmState field shown.
                // The max limit defaults to 200, while the fly notices pass 120.
                addProperty("key", key); addProperty("s", v)
            })
        }
    }

    /**
     * Headers are 18 px tall. The title is drawn 5 px down, and a 1 px rule runs at y + 9 from
     * just past the title to the body's right edge.
     */
    private fun section(title: String): PmRow = PmRow(18) { ctx, y, _, _ ->
        ctx.method_51433(field_22793, "§b$title", contentLeft, y + 5, 0xFFFFFF, false)
        // For example, with contentLeft 20 and a 100 px title, the rule starts at x = 128.
        val lx = contentLeft + PmUi.width(title) + 8
        ctx.method_25294(lx, y + 9, contentLeft + bodyW, y + 10, 0x33FFFFFF)
    }

    private fun note(text: String): PmRow = PmRow(11) { ctx, y, _, _ ->
        ctx.method_51433(field_22793, PmUi.trimW(text, bodyW), contentLeft, y, 0xA8B0C0, false)
    }

    override fun contentHeight(): Int = rowListHeight()
    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) = drawRowList(context, mouseX, mouseY)

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // The Back button is 90 px wide, capped at a third of the panel. A 440 px panel keeps 90,
        // while a 240 px panel gives 80.
        val backW = 90.coerceAtMost(panelW / 3)
        val backX = panelX + panelW - backW - 8
        button(context, backX, footerY, backW, 18, mouseX, mouseY, -1440599474, "Back") { back() }
        val left = panelX + 8
        // The hint is drawn only when at least 60 px remain between the left padding and a 6 px
        // gap before Back.
        if (backX - 6 - left < 60) return
        context.method_51433(field_22793, PmUi.trimW("§7คลิกที่ข้อความเพื่อแก้ · Enter = บันทึก", backX - 6 - left),
            left, PmUi.centerY(footerY, 18), 0xA8B0C0, false)
    }

    /**
     * Only vertical wheel movement is passed to the smooth row scroller. The event is always
     * reported as handled.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        rowSmooth.wheel(vertical)
        return true
    }
}

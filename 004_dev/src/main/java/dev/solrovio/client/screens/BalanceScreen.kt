/*
 * Edits the damage-cap and player-boost balance fields of one boss, picked by index from
 * ClientBoss.config.bosses, or in pool mode of a parent boss whose values are then copied onto
 * every boss whose poolParentId equals its id. The init method centres the panel and rebuilds the
 * button rectangles. Each render reads the live Boss values, so edits show at once. Clicks write
 * straight into the Boss object and then call spread. Leaving through Back or closing the screen
 * calls ClientBoss.sendSave before returning to the parent screen.
 */
package dev.solrovio.client.screens

import dev.solrovio.client.ClientBoss
import dev.solrovio.config.Boss
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import java.util.Locale

/** ตั้งค่าความสมดุล (cap% + player boost) ของบอสตัวเดียว หรือทั้งพูล */
@Environment(EnvType.CLIENT)
class BalanceScreen(
    private val parent: class_437,
    private val bossIdx: Int,
    private val applyToPool: Boolean = false,
) : class_437(class_2561.method_43470("Balance")), UiAutoScale {
    /**
     * The auto-scale size is the panel plus 8 pixels of margin on each side.
     */
    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    private val panelW = 320
    private val panelH = 238
    private var px = 0; private var py = 0
    /**
     * Each button rectangle is [x, y, width, height] and is rebuilt by init. Until init runs,
     * every rectangle is all zeros.
     */
    private var bCap = IntArray(4)
    private var bSoft = IntArray(4)
    private var bPerTurn = IntArray(4)
    private var bDrops = IntArray(4)
    private var bBoostMinus = IntArray(4)
    private var bBoostPlus = IntArray(4)
    private var bBack = IntArray(4)

    /**
     * This is the content width inside 16-pixel side margins, 288 for the 320-pixel panel.
     */
    private val w get() = panelW - 32
    private fun boss(): Boss? = ClientBoss.config.bosses.getOrNull(bossIdx)

    /**
     * Returns an empty list when bossIdx is out of range, so spread and the seeding step then do
     * nothing.
     */
    private fun members(): List<Boss> {
        val p = boss() ?: return emptyList()
        return ClientBoss.config.bosses.filter { it.poolParentId == p.id }
    }

    /** บอสที่ใช้คำนวณตัวเลขคาดการณ์ (สมาชิกตัวแรกเมื่อแก้ทั้งพูล) */
    private fun hintBoss(): Boss? = if (applyToPool) members().firstOrNull() ?: boss() else boss()

    /** คัดลอกค่าจากบอสหลักไปให้สมาชิกทุกตัวในพูล */
    private fun spread() {
        // Outside pool mode the edits stay on the single boss.
        if (!applyToPool) return
        val p = boss() ?: return
        for (m in members()) {
            m.dmgCapPercent = p.dmgCapPercent
            m.dmgCapSoftPercent = p.dmgCapSoftPercent
            m.dmgCapPerTurn = p.dmgCapPerTurn
            m.blockStatDrops = p.blockStatDrops
            m.maxPlayerBoost = p.maxPlayerBoost
            // balanceVer is copied to the members here, but the seeding step in init does not copy
            // it back.
            m.balanceVer = p.balanceVer
        }
    }

    /**
     * init runs again each time the screen is shown or resized. Without this flag, returning from
     * TextInputScreen would overwrite the parent's edited values with the first member's values.
     */
    private var seeded = false

    override fun method_25426() {
        // This centres the panel. For example, a window width of 400 gives px = (400 − 320) / 2 =
        // 40.
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        // ครั้งแรกที่เปิดแบบพูล: ดึงค่าจากสมาชิกตัวแรกมาใส่บอสหลัก
        if (applyToPool && !seeded) {
            seeded = true
            val p = boss()
            val m = members().firstOrNull()
            if (p != null && m != null) {
                p.dmgCapPercent = m.dmgCapPercent
                p.dmgCapSoftPercent = m.dmgCapSoftPercent
                p.dmgCapPerTurn = m.dmgCapPerTurn
                p.blockStatDrops = m.blockStatDrops
                p.maxPlayerBoost = m.maxPlayerBoost
            }
        }
        // Rows are 32 pixels apart starting at py+34, and each row's hint text is drawn 20 pixels
        // below its button.
        bCap = intArrayOf(px + 16, py + 34, w, 16)
        bSoft = intArrayOf(px + 16, py + 66, w, 16)
        bPerTurn = intArrayOf(px + 16, py + 98, w, 16)
        bDrops = intArrayOf(px + 16, py + 130, w, 16)
        bBoostMinus = intArrayOf(px + 16, py + 162, 18, 16)
        bBoostPlus = intArrayOf(px + 16 + w - 18, py + 162, 18, 16)
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
    }

    /**
     * Locale.ROOT keeps '.' as the decimal separator so that the trims work. For example, 12.50
     * becomes "12.5" and 100.00 becomes "100".
     */
    private fun pct(v: Double) = String.format(Locale.ROOT, "%.2f", v).trimEnd('0').trimEnd('.').ifEmpty { "0" }

    override fun method_25394(c: class_332, mx: Int, my: Int, delta: Float) {
        method_25420(c, mx, my, delta)
        Ui.panel(c, px, py, panelW, panelH)
        // If the index no longer points at a boss, the screen closes through method_25419, which
        // also saves.
        val boss = boss() ?: run { method_25419(); return }
        val tag = if (applyToPool) "§dPool: §7${boss.name}" else "§7${boss.name}"
        Ui.title(c, field_22793, Ui.colorize("§f⚖ Balance §7(${Ui.trimEllipsis(field_22793, tag, 160)})"), px + panelW / 2, py + 12, 0xFFFFFF)

        // เพดานดาเมจ (% ของ pool) — 0 = ไม่จำกัด
        val capOff = boss.dmgCapPercent <= 0.0
        Ui.button(c, field_22793, bCap,
            if (capOff) "§7Damage cap: §cOFF" else "§7Damage cap: §f${pct(boss.dmgCapPercent)}% §7of pool",
            mx, my, if (capOff) 0xFF27272C.toInt() else 0xCC1F4D1F.toInt())
        val hint = if (capOff) "§8ไม่จำกัดดาเมจต่อครั้ง — ช่องโหว่บัฟ/ลดเกราะเปิดอยู่"
        else {
            // ประมาณดาเมจสูงสุดต่อครั้ง สำหรับ 1 คน และ 10 คน
            val h = hintBoss() ?: boss
            // The estimate takes pool HP as hp + hpPerPlayer × players, using the hint boss's HP
            // and this boss's cap. For example, hp 1000, hpPerPlayer 500 and a 10% cap give 150
            // for one player and 600 for ten.
            val solo = (h.hp + h.hpPerPlayer) * boss.dmgCapPercent / 100.0
            val ten = (h.hp + h.hpPerPlayer * 10) * boss.dmgCapPercent / 100.0
            "§8สูงสุด/ครั้ง ≈ §7${solo.toLong()} §8(1 คน) · §7${ten.toLong()} §8(10 คน)"
        }
        c.method_27535(field_22793, Ui.colorize(Ui.trimEllipsis(field_22793, hint, w)), px + 16, py + 54, 0x888888)

        // ลิมิตต่อครั้งแบบอ่อน
        val softOff = boss.dmgCapSoftPercent <= 0.0
        // The soft-cap and per-turn buttons are drawn disabled while the cap is off. The click
        // handler applies the same !capOff guard.
        Ui.button(c, field_22793, bSoft,
            if (softOff) "§7Over-cap counts: §cOFF §8(hard cap)" else "§7Over-cap counts: §f${pct(boss.dmgCapSoftPercent)}%",
            mx, my, if (softOff) 0xFF27272C.toInt() else 0xCC1F4D1F.toInt(), enabled = !capOff)
        c.method_27535(field_22793, Ui.colorize("§8ส่วนที่เกินเพดาน นับให้กี่ % (0 = ตัดทิ้ง)"), px + 16, py + 86, 0x888888)

        // แบ่ง cap รายครั้งยิง (Bullet Seed) หรือรายเทิร์น
        Ui.button(c, field_22793, bPerTurn, "§7Cap per: " + if (boss.dmgCapPerTurn) "§bTURN" else "§eHIT", mx, my,
            0xFF27272C.toInt(), enabled = !capOff)
        c.method_27535(field_22793, Ui.colorize("§8TURN = ท่าตีหลายครั้ง (Bullet Seed) เลี่ยงเพดานไม่ได้"), px + 16, py + 118, 0x888888)

        Ui.button(c, field_22793, bDrops, "§7Block stat drops on boss: " + if (boss.blockStatDrops) "§aON" else "§cOFF", mx, my,
            if (boss.blockStatDrops) 0xCC1F4D1F.toInt() else 0xFF27272C.toInt())
        c.method_27535(field_22793, Ui.colorize("§8กัน Screech / Fake Tears / Tickle / Charm ลดเกราะบอส"), px + 16, py + 150, 0x888888)

        // ขั้นบัฟโจมตีสูงสุดของผู้เล่นที่บอสนับ (6 = ปิด)
        val boostOff = boss.maxPlayerBoost >= 6
        c.method_27535(field_22793, Ui.colorize("§7Max player boost:"), px + 40, py + 165, 0xAAAAAA)
        Ui.button(c, field_22793, bBoostMinus, "§c−", mx, my)
        c.method_27534(field_22793, Ui.colorize(if (boostOff) "§cOFF" else "§f+${boss.maxPlayerBoost}"),
            px + 16 + w - 60, py + 166, 0xFFFFFF)
        Ui.button(c, field_22793, bBoostPlus, "§a+", mx, my)
        c.method_27535(field_22793, Ui.colorize("§8ขั้นบัฟโจมตีสูงสุดที่บอสรับรู้ (+6 = ปิด) · บัฟการ์ดไม่โดนแตะ"), px + 16, py + 182, 0x888888)

        // In pool mode the footer shows the live member count.
        val foot = if (applyToPool) "§8ค่านี้ถูกใส่ให้บอสทุกตัวในพูล (${members().size} ตัว) ทันที"
        else "§8แก้ระหว่างบอสอยู่ในโลก = มีผลกับบอสตัวถัดไป"
        c.method_27535(field_22793, Ui.colorize(Ui.trimEllipsis(field_22793, foot, w)), px + 16, py + 196, 0x666666)
        Ui.button(c, field_22793, bBack, "§7‹ Back", mx, my)
        super.method_25394(c, mx, my, delta)
    }

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        // Only button 0 is handled here; every other button goes to the superclass.
        if (btn == 0) {
            val boss = boss() ?: return super.method_25402(mx, my, btn)
            val capOff = boss.dmgCapPercent <= 0.0
            when {
                // Input that does not parse as a number leaves the value unchanged, but spread
                // still runs. A parsed value is clamped to 0..100, so entering 150 stores 100.
                Ui.hit(bCap, mx, my) -> field_22787?.method_1507(
                    TextInputScreen(this, "Damage cap (% of pool, 0 = off)", pct(boss.dmgCapPercent), 6) { s ->
                        s.trim().toDoubleOrNull()?.let { boss.dmgCapPercent = it.coerceIn(0.0, 100.0) }
                        spread()
                    })
                !capOff && Ui.hit(bSoft, mx, my) -> field_22787?.method_1507(
                    TextInputScreen(this, "Over-cap counts (%, 0 = hard cap)", pct(boss.dmgCapSoftPercent), 6) { s ->
                        s.trim().toDoubleOrNull()?.let { boss.dmgCapSoftPercent = it.coerceIn(0.0, 100.0) }
                        spread()
                    })
                // Toggles write the flag immediately and then propagate it to the pool.
                !capOff && Ui.hit(bPerTurn, mx, my) -> { boss.dmgCapPerTurn = !boss.dmgCapPerTurn; spread() }
                Ui.hit(bDrops, mx, my) -> { boss.blockStatDrops = !boss.blockStatDrops; spread() }
                // The value is clamped at the ends. Pressing − at 0 stays 0, and pressing + at 6
                // stays 6.
                Ui.hit(bBoostMinus, mx, my) -> { boss.maxPlayerBoost = (boss.maxPlayerBoost - 1).coerceIn(0, 6); spread() }
                Ui.hit(bBoostPlus, mx, my) -> { boss.maxPlayerBoost = (boss.maxPlayerBoost + 1).coerceIn(0, 6); spread() }
                // Back saves before switching screens, so the edits made in memory are sent.
                Ui.hit(bBack, mx, my) -> { ClientBoss.sendSave(); field_22787?.method_1507(parent) }
                else -> return super.method_25402(mx, my, btn)
            }
            // Any matched button consumes the click.
            return true
        }
        return super.method_25402(mx, my, btn)
    }

    /**
     * Closing the screen takes the same save-and-return path as Back, so edits are sent either
     * way.
     */
    override fun method_25419() { ClientBoss.sendSave(); field_22787?.method_1507(parent) }
    override fun method_25421() = false
}

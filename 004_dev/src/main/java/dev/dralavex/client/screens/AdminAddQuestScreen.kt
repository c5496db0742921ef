/*
 * Lets a user pick a quest category and type, fill in a target, amount and xp, and send them to
 * the server as an "add_quest" action with a JSON body. method_25426 lays out the centred panel,
 * the input boxes and the button rectangles. method_25394 draws those rectangles and method_25402
 * hit-tests clicks against the same ones, so layout must run before either, and speciesF is
 * lateinit. catIdx and typeIdx cycle through cats and types. Changing the type clears selectedBall
 * and calls refresh. Adding a quest or pressing Back returns to parent.
 */
package dev.dralavex.client.screens

import com.google.gson.Gson

import dev.dralavex.network.AdminActionPayload
import dev.dralavex.network.ClosePassPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class AdminAddQuestScreen(private val parent: class_437) : class_437(class_2561.method_43470("Add Custom Quest")) {

    private val gson = Gson()
    /**
     * The list order is the order the category button cycles through, starting at index 0.
     */
    private val cats  = listOf("DAILY", "WEEKLY", "SEASON_FREE", "SEASON_PREMIUM")
    private val types = listOf("CATCH", "DEFEAT", "CRAFT_BALL", "HATCH", "LOGIN", "RANK", "BOUNTY")

    // ประเภทที่ใช้ speciesF เป็น target (ให้พิมพ์ชื่อ/ธาตุ/tier)
    private val monTypes = setOf("CATCH", "DEFEAT", "HATCH")

    private var catIdx  = 0
    private var typeIdx = 0
    /**
     * A blank value means any ball. It is sent as the target only for CRAFT_BALL and is reset
     * whenever the type changes.
     */
    var selectedBall: String = ""

    private val panelW = 380
    private val panelH = 160
    private var panelX = 0; private var panelY = 0

    private lateinit var speciesF: class_342   // target สำหรับ CATCH/DEFEAT/HATCH
    private lateinit var amountF: class_342
    private lateinit var xpF: class_342

    /**
     * Each rectangle is [x, y, width, height] and is shared by the drawing code and isHit. All
     * values stay zero until method_25426 runs.
     */
    private var catBtn  = IntArray(4); private var typeBtn = IntArray(4)
    private var ballBtn = IntArray(4)
    private var addBtn  = IntArray(4); private var backBtn = IntArray(4)

    // drawing left edge — set in init
    private var sx = 0

    private fun hint(type: String) = when (type) {
        "RANK"   -> "§8ลงแข่ง Ranked · amount = จำนวนแมตช์"
        "LOGIN"  -> "§8เข้าเกมวันละครั้ง · amount = จำนวนวัน"
        "BOUNTY" -> "§8ทำเควส Bounty สำเร็จ · amount = จำนวนครั้ง"
        else     -> "§8target: สายพันธุ์ / ธาตุ / tier"
    }

    /**
     * Builds a class_342 at the given position with height 14 and placeholder ph, applies
     * method_1880(64), and registers it through method_37063 before returning it.
     */
    private fun mk(x: Int, y: Int, w: Int, ph: String): class_342 {
        val t = class_342(field_22793, x, y, w, 14, class_2561.method_43470(""))
        t.method_1880(64)
        t.method_47404(class_2561.method_43470(ph))
        method_37063(t); return t
    }

    override fun method_25426() {
        // Integer division centres the panel, so a width of 480 gives panelX = (480 - 380) / 2 =
        // 50.
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
        sx = panelX + 14
        catBtn  = intArrayOf(sx,       panelY + 30, 120, 18)
        typeBtn = intArrayOf(sx + 126, panelY + 30, 100, 18)

        // speciesF ทำงานคู่กับ ballBtn ใน row เดียวกัน
        speciesF = mk(sx, panelY + 60, 220, "froakie / fire / rare (blank=any)")
        // ballBtn shares speciesF's row. They never compete: refresh shows speciesF only for
        // monTypes, while ballBtn is drawn and clickable only for CRAFT_BALL.
        ballBtn  = intArrayOf(sx, panelY + 59, 220, 18)

        amountF = mk(sx,      panelY + 88, 50, "amount")
        xpF     = mk(sx + 56, panelY + 88, 60,  "xp")
        addBtn  = intArrayOf(sx + 126, panelY + 87, 100, 18)
        backBtn = intArrayOf(panelX + panelW - 14 - 60, panelY + panelH - 26, 60, 18)
        refresh()
    }

    private fun refresh() {
        speciesF.field_22764 = types[typeIdx] in monTypes
        // Clearing the hidden box means stale text is not left behind when the user cycles back to
        // a species type.
        if (!speciesF.field_22764) speciesF.method_1852("")
    }

    private fun send(action: String, map: Map<String, Any>) =
        ClientPlayNetworking.send(AdminActionPayload(action, gson.toJson(map)))

    /**
     * Drops everything up to the first colon and title-cases each underscore-separated word, so
     * "mod:ultra_ball" becomes "Ultra Ball". A string with no colon is kept whole.
     */
    private fun pretty(id: String) = id.substringAfter(':')
        .split("_").joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        Ui.panel(context, panelX, panelY, panelW, panelH)
        context.method_27535(field_22793, Ui.colorize("§6§lAdd Custom Quest"),
                sx, panelY + 12, 0xFFFFFF)

        Ui.button(context, field_22793, catBtn[0],  catBtn[1],  catBtn[2],  catBtn[3],
                "§f${cats[catIdx]}", mouseX, mouseY, -298551080)
        Ui.button(context, field_22793, typeBtn[0], typeBtn[1], typeBtn[2], typeBtn[3],
                "§f${types[typeIdx]}", mouseX, mouseY, -298551080)

        if (types[typeIdx] == "CRAFT_BALL") {
            val label = if (selectedBall.isBlank()) "§7Pick Ball (Any)"
            else "§fBall: ${pretty(selectedBall)}"
            Ui.button(context, field_22793, ballBtn[0], ballBtn[1], ballBtn[2], ballBtn[3], label, mouseX, mouseY)
        } else {
            // Every type other than CRAFT_BALL shows a one-line hint in the row above the inputs.
            context.method_27535(field_22793, Ui.colorize(hint(types[typeIdx])),
                    sx, panelY + 49, 0xFFFFFF)
        }

        Ui.button(context, field_22793, addBtn[0], addBtn[1], addBtn[2], addBtn[3],
                "§aAdd Quest", mouseX, mouseY, -870406580)
        Ui.button(context, field_22793, backBtn[0], backBtn[1], backBtn[2], backBtn[3], "§7Back", mouseX, mouseY)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled. Each check returns on its first hit, so one click triggers at
        // most one action.
        if (button == 0) {
            val type = types[typeIdx]
            if (isHit(mouseX, mouseY, catBtn)) {
                // The index wraps around, so from the last category (3) a click gives (3 + 1) % 4
                // = 0.
                catIdx = (catIdx + 1) % cats.size; return true
            }
            if (isHit(mouseX, mouseY, typeBtn)) {
                typeIdx = (typeIdx + 1) % types.size; selectedBall = ""; refresh(); return true
            }
            // The && short-circuits, so isHit is not even called, and no click sound plays, unless
            // the type is CRAFT_BALL.
            if (type == "CRAFT_BALL" && isHit(mouseX, mouseY, ballBtn)) {
                field_22787?.method_1507(BallPickerScreen(this)); return true
            }
            if (isHit(mouseX, mouseY, addBtn)) {
                val target = when {
                    type in monTypes   -> speciesF.method_1882().trim()
                    type == "CRAFT_BALL" -> selectedBall
                    else               -> ""   // RANK / LOGIN / BOUNTY ไม่ใช้ target
                }
                // Blank or non-numeric input falls back to 1 for amount and 100 for xp. Zero or
                // negative numbers are sent unchanged.
                val amt = amountF.method_1882().toIntOrNull() ?: 1
                val xp  = xpF.method_1882().toIntOrNull() ?: 100
                send("add_quest", mapOf(
                    "category" to cats[catIdx], "type" to type,
                    "target" to target, "amount" to amt, "xp" to xp))
                // The screen returns to parent right after sending, without waiting for any reply.
                field_22787?.method_1507(parent); return true
            }
            if (isHit(mouseX, mouseY, backBtn)) {
                field_22787?.method_1507(parent); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25419() {
        PassSounds.closeMenu()
        // Closing this screen also sends ClosePassPayload, besides playing the close sound.
        ClientPlayNetworking.send(ClosePassPayload())
        super.method_25419()
    }
    override fun method_25421() = false
    /**
     * Both edges are inclusive. A click sound plays on every successful hit test.
     */
    private fun isHit(mx: Double, my: Double, b: IntArray) =
        (mx >= b[0] && mx <= b[0] + b[2] && my >= b[1] && my <= b[1] + b[3]).also { if (it) PassSounds.click() }
}

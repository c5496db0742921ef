/*
 * Caches JSON snapshots of a team game mode and uses them to draw team-coloured name tags over
 * players in the world, show a lucky-wheel result panel on the HUD, and open the mode's screens
 * when the player has something to do. The onTb, onMine, onTeam, onTags and onWheel methods
 * replace the cached objects. The callbacks added by register only read those caches on each frame
 * or tick. The cached fields are @Volatile, so the render and tick callbacks see the most recently
 * assigned object.
 */
package dev.jalnolia.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.HashMap
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_5250
import net.minecraft.class_5251

/** Client side of TB: state cache, world name tags with team gradient, lucky-wheel HUD */
@Environment(EnvType.CLIENT)
object EvTbClient {
    @Volatile var state: JsonObject? = null   // last tb_state
    @Volatile var mine: JsonObject? = null    // last tb_mine (my cards)
    @Volatile var team: JsonObject? = null    // last tb_team (my team's cards)
    /**
     * Time in milliseconds of the last onTb, onMine or onTeam call; onTags and onWheel do not
     * change it.
     */
    @Volatile var stamp: Long = 0
    // team index per player, for name tags
    @Volatile var tags: Map<UUID, Int> = emptyMap()
    /**
     * One start/end RGB pair per team index. onTags can replace it, and team indexes beyond the
     * list fall back to a default in teamColor and gradient.
     */
    private var grad: List<IntArray> = listOf(intArrayOf(0xFF3B3B, 0xFF9A3B), intArrayOf(0x3B7BFF, 0x3BD5FF), intArrayOf(0xFFC21A, 0xFFF08A))
    val NAMES = listOf("Valor", "Mystic", "Instinct")
    val THAI  = listOf("แดง", "น้ำเงิน", "เหลือง")
    val CODE  = listOf("§c", "§9", "§e")
    // lucky wheel resolve animation
    private var wheel: JsonObject? = null
    /**
     * Receipt time of the wheel message; drawWheel measures its animation from here.
     */
    private var wheelAt = 0L
    // auto-open bookkeeping so we don't spam the GUI
    private var lastAuto = ""

    fun active() = state?.get("active")?.asBoolean == true

    fun register() {
        // Each callback swallows exceptions, so a missing or malformed JSON field skips that
        // frame's drawing or tick work instead of propagating out of the callback.
        WorldRenderEvents.AFTER_ENTITIES.register { ctx -> try { drawTags(ctx) } catch (e: Exception) {} }
        HudRenderCallback.EVENT.register { ctx, _ -> try { drawWheel(ctx) } catch (e: Exception) {} }
        ClientTickEvents.END_CLIENT_TICK.register { mc -> try { autoOpen(mc) } catch (e: Exception) {} }
    }

    // ——— network ———
    fun onTb(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        // Any message without active=true clears the state, and the card caches are dropped along
        // with it.
        state = if (o["active"]?.asBoolean == true) o else null
        if (state == null) { mine = null; team = null }
        // card revision differs from the cached one → ask for my cards again
        val rev = o["monRev"]?.asInt ?: -1
        // The -2 default never equals a valid revision, so a missing card cache always triggers a
        // request. For example, monRev 5 against a cached rev 4 requests cards, while 5 against 5
        // does not, and an absent monRev (-1) never requests.
        if (rev >= 0 && rev != (mine?.get("rev")?.asInt ?: -2))
            EvClientState.simple("tb_mine")
        stamp = System.currentTimeMillis()
    }
    fun onMine(json: String) { mine = JsonParser.parseString(json).asJsonObject; stamp = System.currentTimeMillis() }
    fun onTeam(json: String) { team = JsonParser.parseString(json).asJsonObject; stamp = System.currentTimeMillis() }
    /**
     * Restarts the animation clock, so a new wheel message replaces any animation still running.
     */
    fun onWheel(json: String) { wheel = JsonParser.parseString(json).asJsonObject; wheelAt = System.currentTimeMillis(); EvUi.playId("minecraft:block.note_block.hat", 1.2f, 0.9f) }
    fun onTags(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        val m = HashMap<UUID, Int>()
        o.getAsJsonArray("tags")?.forEach { t ->
            val to = t.asJsonObject
            // An entry with a bad UUID or a missing team is skipped on its own without aborting
            // the rest.
            try { m[UUID.fromString(to["uuid"].asString)] = to["team"].asInt } catch (e: Exception) {}
        }
        // The map is filled locally and then assigned in one step, so readers never see a
        // half-built map.
        tags = m
        // The colours are replaced only when the message carries a grad array; each element is
        // read as a [start, end] pair.
        o.getAsJsonArray("grad")?.let { g -> grad = g.map { p -> val a = p.asJsonArray; intArrayOf(a[0].asInt, a[1].asInt) } }
    }
    /**
     * Resets lastAuto so the next pending action auto-opens again; grad and stamp are kept.
     */
    fun clear() { state = null; mine = null; team = null; tags = emptyMap(); wheel = null; lastAuto = "" }

    // ——— queries ———
    fun phase() = state?.get("phase")?.asString ?: ""
    fun myTeam() = state?.get("myTeam")?.asInt ?: -1
    fun isAdmin() = state?.get("admin")?.asBoolean == true
    fun teams() = state?.getAsJsonArray("teams") ?: JsonArray()
    fun rounds(): JsonObject? = state?.getAsJsonObject("rounds")
    fun card() = state?.getAsJsonObject("card")
    fun myUuid() = class_310.method_1551().field_1724?.method_5667()?.toString() ?: ""
    /**
     * Returns the team's start colour with the alpha bits masked off, or grey for an unknown team.
     */
    fun teamColor(team: Int) = (grad.getOrElse(team) { intArrayOf(0x8A8A92, 0x8A8A92) })[0] and 0xFFFFFF
    fun nameOf(uuid: String): String {
        // The return inside the lambdas exits nameOf at the first matching member.
        teams().forEach { t -> t.asJsonObject.getAsJsonArray("members")?.forEach { m -> val mo = m.asJsonObject
            if (mo["uuid"]?.asString == uuid) return mo["name"]?.asString ?: "?" } }
        return "?"
    }
    /** name colored with the team gradient (per-letter) */
    fun gradient(team: Int, word: String = "[${NAMES.getOrElse(team) { "?" }}]"): class_5250 {
        val g = grad.getOrElse(team) { intArrayOf(0xFFFFFF, 0xFFFFFF) }
        val out = class_2561.method_43470("")
        word.forEachIndexed { i, c ->
            val f = if (word.length <= 1) 0.0 else i.toDouble() / (word.length - 1)
            out.method_10852(class_2561.method_43470(c.toString()).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(lerp(g[0], g[1], f)))))
        }
        return out
    }
    private fun lerp(a: Int, b: Int, f: Double): Int {
        fun ch(v: Int, s: Int) = (v shr s) and 0xFF
        // Interpolates each channel linearly. With a=0xFF3B3B, b=0xFF9A3B and f=0.5, green becomes
        // 59+(154-59)*0.5=106.5, truncated to 106, giving 0xFF6A3B.
        fun mix(s: Int) = (ch(a, s) + (ch(b, s) - ch(a, s)) * f).toInt().coerceIn(0, 255)
        return (mix(16) shl 16) or (mix(8) shl 8) or mix(0)
    }

    // ——— auto-open ———
    /** an actionable item my screen could show right now, or null */
    private fun actionKey(): String? {
        // Keys embed the card slot/step or the round number, so a new action yields a new key even
        // when the phase is unchanged. The checks run in order, and the first match wins.
        val s = state ?: return null
        val phase = phase(); val me = myUuid()
        // Slot and step are concatenated without a separator.
        if (phase == "CARDS" && card() != null) return "card:${card()?.get("slot")?.asInt}${card()?.get("step")?.asString}"
        if (phase == "VOTE" && s["myVote"] == null && myTeam() >= 0) return "vote"
        if (phase == "COLOR" && isAdmin()) {
            val colors = s.getAsJsonObject("colors")
            // Asks an admin for a colour only while colors has no entry under their own UUID.
            if (colors?.has(me) != true) return "color"
        }
        val r = rounds() ?: return null
        val stage = r["stage"]?.asString ?: ""
        val round = r["round"]?.asInt ?: 0
        if (stage == "PICK" && (r.getAsJsonArray("toPick")?.size() ?: 0) > 0) return "pick:$round"
        if (stage == "LEAD" && r["needLead"]?.asBoolean == true) return "lead:$round"
        if (stage == "TOKEN" && (r.getAsJsonArray("tokenFor")?.size() ?: 0) > 0) return "token:$round"
        return null
    }

    private fun autoOpen(mc: class_310) {
        if (!active()) return
        val key = actionKey() ?: return
        // Fires only once per key, so closing the opened screen does not reopen it until the key
        // changes.
        if (key == lastAuto) return
        val cur = mc.field_1755
        // Returns before recording the key, so the open is retried each tick until the other GUI
        // closes.
        if (cur != null && cur !is EvTbScreen) return   // don't replace other GUIs
        lastAuto = key
        EvUi.playId("minecraft:block.note_block.pling", 1.4f, 0.9f)
        // Gives the card screen the currently open EvTbScreen as its parent, or null when none is
        // open.
        if (key.startsWith("card:")) mc.method_1507(EvTbCardScreen(mc.field_1755 as? EvTbScreen))
        else if (mc.field_1755 !is EvTbScreen) mc.method_1507(EvTbScreen())
    }

    // ——— name tags ———
    private fun drawTags(ctx: WorldRenderContext) {
        if (tags.isEmpty()) return
        val mc = class_310.method_1551()
        val world = mc.field_1687 ?: return
        val vcp = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return
        val cam = ctx.camera()
        val tr = mc.field_1772
        for (pl in world.method_18456()) {
            val team = tags[pl.method_5667()] ?: continue
            if (pl === mc.field_1724 && mc.field_1690.method_31044().method_31034()) continue
            // Compared against 48 squared, so players farther than 48 blocks get no tag.
            if (pl.method_5707(cam.method_19326()) > 48.0 * 48.0) continue
            val pos = pl.method_30950(ctx.tickCounter().method_60637(true))
            matrices.method_22903()
            // Positions relative to the camera, 0.85 above the top of the player's height.
            matrices.method_22904(
                pos.field_1352 - cam.method_19326().field_1352,
                pos.field_1351 + pl.method_17682() + 0.85 - cam.method_19326().field_1351,
                pos.field_1350 - cam.method_19326().field_1350
            )
            matrices.method_22907(cam.method_23767())
            val s = 0.025f
            // The negative y scale flips the axis, because text coordinates grow downward.
            matrices.method_22905(s, -s, s)
            val text = gradient(team)
            val w = tr.method_27525(text)
            val m = matrices.method_23760().method_23761()
            // The text is drawn at -w/2 so it is centred on the player; 0x40000000 is a
            // translucent background colour.
            tr.method_30882(text, -w / 2f, 0f, 0xFFFFFFFF.toInt(), false, m, vcp,
                class_327.class_6415.field_33993, 0x40000000, 0xF000F0)
            // Pops the matrix pushed at the start of the loop, so each player's transform does not
            // leak into the next.
            matrices.method_22909()
        }
    }

    // ——— lucky wheel HUD ———
    private fun drawWheel(ctx: class_332) {
        val w = wheel ?: return
        val t = System.currentTimeMillis() - wheelAt
        // After 7 seconds the panel is discarded, and later frames return immediately.
        if (t > 7000) { wheel = null; return }
        val mc = class_310.method_1551()
        val tr = mc.field_1772
        val spins = w.getAsJsonArray("spins") ?: return
        val stay = w["stayPct"]?.asInt ?: 20
        val cx = ctx.method_51421() / 2
        // The top moves up 7 pixels per spin while the height grows 14 per spin, keeping the panel
        // roughly centred.
        var y = ctx.method_51443() / 2 - 30 - spins.size() * 7
        val waw = 220; val wah = 34 + spins.size() * 14
        EvUi.drawPanel(ctx, cx - waw / 2, y - 6, waw, wah)
        // draws a line horizontally centred on cx
        fun c(s: String, yy: Int): Int {
            return ctx.method_51433(tr, s, cx - tr.method_1727(s) / 2, yy, 0xFFFFFF, false)
        }
        // Shows the stay chance and its complement; a missing stayPct shows 20% and 80%.
        c("§6วงล้อ §7— อยู่ต่อ §a$stay% §7/ ตกรอบ §c${100 - stay}%", y); y += 16
        spins.forEachIndexed { i, s ->
            val so = s.asJsonObject
            val name = so["name"]?.asString ?: "?"
            val result = so["stay"]?.asBoolean ?: false
            // Each row settles 600 ms after the previous one: row 0 at 3500 ms, row 2 at 4700 ms.
            val settle = 3500L + i * 600L
            val label = if (t < settle) {
                // The flip period grows from 60 ms toward 310 ms as the row approaches settling.
                // For row 0 at t=1750, the period is 60+437500/3500=185 ms.
                val speed = 60 + (t * 250 / settle)
                if ((t / speed) % 2 == 0L) "§aอยู่ต่อ" else "§cตกรอบ"
            } else if (result) "§aอยู่ต่อ!" else "§cตกรอบ"
            c("§f$name §8· $label", y); y += 14
        }
    }

}

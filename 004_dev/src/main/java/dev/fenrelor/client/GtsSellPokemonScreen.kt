/*
 * Shows a client-side panel where the player picks a filled party slot, types a price and sends a
 * sell request to the server. Initialisation requests the party list and computes the scale and
 * panel origin that all layout getters depend on. Rendering and click handling both work in scaled
 * coordinates and read the slot list from GtsClientState. Selection state and the price text are
 * shared by mouse, character and key handlers. Slot icons are built from sent SNBT or, failing
 * that, by reflection into Cobblemon, and are cached by slot content.
 */
package dev.fenrelor.client

import dev.fenrelor.network.GtsPartySlot
import dev.fenrelor.network.GtsSellPokemonPayload
import dev.fenrelor.network.ReqGtsPartyPayload
import dev.gardaren.client.TField
import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7225

/**
 * ขายโปเกม่อนจาก party ลง GTS — ใช้ [GameUi]
 */
@Environment(EnvType.CLIENT)
class GtsSellPokemonScreen(private val parent: class_437) : class_437(class_2561.method_43470("Sell Pokémon")) {

    /**
     * The sizes fit together: 6 slots of 54 with 5 gaps of 6 make 354, plus PAD 12 on each side
     * gives W = 378.
     */
    private companion object {
        const val W = 378
        const val H = 170
        const val SS = 54           // slot size
        const val SP = 6            // slot spacing
        const val PAD = 12
        const val TITLE_H = 22      // พื้นที่หัว (title bar)
        const val FIELD_H = 16
    }

    /**
     * sc is the draw scale; px and py are the panel's top-left corner in scaled coordinates, so
     * they stay 0 until the init override runs.
     */
    private var sc = 1f
    private var px = 0
    private var py = 0

    // ── layout (อิง px/py ที่คำนวณใน init ตาม sc) ──
    private val slotY get() = py + PAD + TITLE_H                  // ช่อง party เริ่มใต้ title bar
    /**
     * Vertically slotY = py+34, infoY = py+96, fieldY = py+114 and btnY = py+140; with 18-pixel
     * buttons and PAD 12 the bottom lands exactly at H = 170.
     */
    private val infoY get() = slotY + SS + 8                      // แถบ selected pokemon
    private val fieldY get() = infoY + 10 + 8
    private val btnY get() = fieldY + FIELD_H + 10                // ปุ่ม (อยู่ด้านล่าง)
    private val slotX0 get() = px + PAD

    /**
     * -1 means nothing is selected; otherwise it is a party index 0 to 5 that both Back and Escape
     * reset before leaving the screen.
     */
    private var selectedSlot = -1
    private val priceField = TField(0, 0, 10, FIELD_H, "ราคา เช่น 50000", 12)

    // cache ไอคอน per ช่อง — render ทุกเฟรมห้ามอ่าน NBT/สร้าง stack ตรงนี้
    private val iconCache = HashMap<String, class_1799?>()

    /**
     * Sends the party request on every init, then fits the panel plus an 8-pixel margin to the
     * window; for a 500-wide window at scale 1, px = (500 - 378) / 2 = 61.
     */
    override fun method_25426() {
        super.method_25426()
        ClientPlayNetworking.send(ReqGtsPartyPayload())
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        px = (field_22789 / sc).toInt().let { (it - W) / 2 }
        py = (field_22790 / sc).toInt().let { (it - H) / 2 }
        // The price field runs from px+52 to px+326, leaving room after it for the currency symbol
        // drawn at px+332.
        priceField.x = px + PAD + 40        // หลัง label "ราคา"
        priceField.y = fieldY
        priceField.w = 274
    }

    /**
     * Everything is drawn inside a pushed matrix scaled by sc, and the mouse position is divided
     * by sc so hit tests match the scaled layout; the matching pop is at the end.
     */
    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (realX / sc).toInt(); val my = (realY / sc).toInt()
        val party = GtsClientState.partySlots

        GameUi.panel(ctx, px, py, W, H)

        // back hint (top-left) + title กลาง
        ctx.method_51433(this.field_22793, "‹ ESC", px + PAD, py + PAD, 9079442, false)
        GameUi.title(ctx, this.field_22793, "SELL POKEMON", px + W / 2, py + PAD)

        for (i in 0 until 6) {
            val sx = slotX0 + i * (SS + SP)
            val sy = slotY
            val slot = party.getOrNull(i)
            val isEmpty = (slot?.isEmpty ?: true)
            val isSel = selectedSlot == i
            // Hover is only computed for filled slots, so empty slots never highlight.
            val hov = !isEmpty && mx >= sx && mx < sx + SS && my >= sy && my < sy + SS

            // — scene portal ของสล็อต + แถบชื่อด้านล่าง —
            GameUi.inset(ctx, sx, sy, SS, SS, hov || isSel)
            if (slot == null || isEmpty) {
                GameUi.centerText(ctx, field_22793, "—", sx, sy, SS, SS, 9079442)
            } else {
                val labelH = 12
                val stk = slotIcon(slot)
                if (stk != null) {
                    val m = ctx.method_51448()
                    m.method_22903()
                    // Centres the 2x-scaled 16-pixel item: 11 + 32 + 11 = 54 horizontally, and (54
                    // - 12 - 32) / 2 + 1 = 6 from the top, above the name strip.
                    m.method_46416((sx + 11).toFloat(), (sy + (SS - labelH - 32) / 2 + 1).toFloat(), 0f)
                    m.method_22905(2f, 2f, 1f)
                    ctx.method_51427(stk, 0, 0)
                    m.method_22909()
                } else {
                    // fallback เมื่อหาไอคอนไม่ได้
                    GameUi.centerText(ctx, field_22793, "◆", sx, sy, SS, SS - labelH,
                        if (slot.isShiny) -865972 else 7321568)
                }
                // แถบชื่อ ลอยอยู่ใน scene ด้านล่างสล็อต
                val top = sy + SS - labelH
                GameUi.soft(ctx, sx + 1, top, sx + SS - 1, sy + SS - 1, -15461353)
                var nm = slot.pokemonName
                // Drops characters one at a time until the name fits in 48 pixels, keeping at
                // least one character.
                while (nm.length > 1 && field_22793.method_1727(nm) > SS - 6) nm = nm.dropLast(1)
                GameUi.centerText(ctx, field_22793, nm, sx, top, SS, labelH - 1,
                    if (slot.isShiny) -865972 else if (isSel) -865972 else 13158604)
            }
        }
        // An empty list means no response has arrived yet, so a loading line takes the info row.
        if (party.isEmpty()) {
            GameUi.centerText(ctx, field_22793, "กำลังโหลด...", px, infoY, W, 9, 9079442)
        }

        // selected pokemon info line
        val selected = party.getOrNull(selectedSlot)?.takeIf { !it.isEmpty }
        // The prompt is only shown once slots exist, so it never overlaps the loading line.
        if (selected == null) {
            if (party.isNotEmpty()) GameUi.centerText(ctx, field_22793, "เลือกโปเกม่อนที่จะขาย", px, infoY, W, 9, 9079442)
        } else {
            val t = (if (selected.isShiny) "§6★ " else "§f") + selected.pokemonName + " §7Lv." + selected.level
            GameUi.centerText(ctx, field_22793, t, px, infoY, W, 9, 16777215)
        }

        // price field
        ctx.method_51433(field_22793, "ราคา", px + PAD, fieldY + 4, 13158604, false)
        priceField.render(ctx, field_22793)
        if (priceField.focused) GameUi.frame(ctx, priceField.x - 1, priceField.y - 1,
            priceField.w + 2, priceField.h + 2, -865972)
        ctx.method_51433(field_22793, GtsClientState.currencySymbol, priceField.x + priceField.w + 6, fieldY + 4, -865972, false)

        // buttons (bottom)
        val bw = 174
        // When nothing is selected the sell button gets -1 coordinates, which lie outside it, so
        // it cannot show a hover state.
        val live = selected != null
        GameUi.button(ctx, field_22793, px + PAD, btnY, bw, 18, "List for sale",
            if (live) GameUi.Style.SUCCESS else GameUi.Style.SECONDARY, if (live) mx else -1, if (live) my else -1)
        GameUi.button(ctx, field_22793, px + W - PAD - bw, btnY, bw, 18, "Back", GameUi.Style.SECONDARY, mx, my)
        ctx.method_51448().method_22909()
    }

    /**
     * Only the left button is handled here; coordinates are scaled first so they match the layout
     * used in rendering.
     */
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(realX, realY, button)
        val x = realX / sc; val y = realY / sc
        val party = GtsClientState.partySlots

        // The price field sees every left click before slots and buttons are tested.
        priceField.click(x, y)

        for (i in 0 until 6) { val sx = slotX0 + i * (SS + SP)
            if (mouseClickedInR(x, y, sx, slotY, SS, SS)) {
                val slot = party.getOrNull(i)
                if (slot != null && !slot.isEmpty) { GtsSounds.click(); selectedSlot = i; priceField.focused = true }
                // Any click inside a slot is consumed, even on an empty slot that selects nothing.
                return true
            }
        }

        val bw = 174
        // Back / Cancel
        if (mouseClickedInR(x, y, px + W - PAD - bw, btnY, bw, 18)) {
            GtsSounds.click()
            // Back first clears the selection and price; only a second press returns to the parent
            // screen.
            if (selectedSlot >= 0) { selectedSlot = -1; priceField.text = "" }
            else class_310.method_1551().method_1507(parent)
            return true
        }
        // List for sale
        if (mouseClickedInR(x, y, px + PAD, btnY, bw, 18)) {
            // The same sell path is used by Enter; the sound tells whether the request was sent.
            if (sell()) GtsSounds.click() else GtsSounds.error()
            return true
        }
        return super.method_25402(realX, realY, button)
    }

    /**
     * Rejects the sale when no slot is chosen, the text is not a number, or the value is not above
     * zero; "0" fails, "50000" sends slot and price and closes the screen.
     */
    private fun sell(): Boolean {
        if (selectedSlot < 0) return false
        val price = priceField.text.trim().toDoubleOrNull() ?: return false
        // Written as a negated comparison so NaN is rejected as well as zero and negatives.
        if (!(price > 0.0)) return false
        ClientPlayNetworking.send(GtsSellPokemonPayload(selectedSlot, price))
        class_310.method_1551().method_1507(parent)
        return true
    }

    /** แปลง GtsPartySlot.iconNbt (SNBT) → ItemStack — cache ไว้ เพราะสร้างใหม่ทุกเฟรมไม่ได้ */
    private fun slotIcon(slot: GtsPartySlot): class_1799? {
        // The key changes whenever the slot's species, name, shininess or icon data changes, so
        // stale icons are not reused.
        val key = "${slot.slot}|${slot.speciesId}|${slot.pokemonName}|${slot.isShiny}|${slot.iconNbt.hashCode()}"
        if (iconCache.containsKey(key)) return iconCache[key]
        var out: class_1799? = null

        // 1) iconNbt → ItemStack โดยตรง (เติม id ถ้าไม่มี)
        if (slot.iconNbt.isNotEmpty()) {
            try {
                val world = class_310.method_1551().field_1687
                val registryManager = world?.method_30349()
                if (registryManager != null) {
                    // SNBT without an id gets a poke_ball id and count 1 spliced in, with its own
                    // outer braces stripped so its entries join the new compound.
                    val nbtStr = if (slot.iconNbt.contains("id:")) slot.iconNbt
                                 else """{id:"cobblemon:poke_ball",count:1,${slot.iconNbt.trimStart('{').trimEnd('}')}}"""
                    val stack = class_1799.method_57360(
                        registryManager as class_7225.class_7874,
                        class_2522.method_10718(nbtStr)
                    )
                    if (stack.isPresent && !stack.get().method_7960()) out = stack.get()
                }
            } catch (e: Exception) { /* fallback */ }
        }

        // 2) fallback — reflect สร้าง ItemStack จาก species ที่ client รู้จัก
        if (out == null) {
            try {
                // "cobblemon:pikachu" gives "pikachu"; only a blank result falls back to the
                // lowercased display name.
                val sequence = slot.speciesId.substringAfter(":")
                val speciesName = if (sequence.isBlank()) slot.pokemonName.lowercase() else sequence
                val cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon")
                val cobblemonInst = cobblemonClass.getField("INSTANCE").get(null)
                val speciesReg = cobblemonInst.javaClass.getMethod("getSpecies").invoke(cobblemonInst)
                val speciesId = class_2960.method_60655("cobblemon", speciesName)
                // หา getByIdentifier(Identifier) ที่รับ 1 param
                val method = speciesReg.javaClass.methods.firstOrNull { it.name == "getByIdentifier" && it.parameterCount == 1 }
                val species = method?.invoke(speciesReg, speciesId)
                if (species != null) {
                    getItemStack(species, slot.isShiny)?.let { out = it }
                }
            } catch (e: Exception) { /* ไม่ให้ UI พัง */ }
        }

        // เก็บ cache เมื่อ resolve ได้หรือโลกโหลดแล้ว — กันค้าง null ตอนยังไม่เข้าโลก
        if (out != null || class_310.method_1551().field_1687 != null) iconCache[key] = out
        return out
    }

    /**
     * Builds a Pokemon instance by reflection, sets its species and shininess, and converts it to
     * an item through PokemonItem.from; any missing step yields null.
     */
    private fun getItemStack(species: Any, shiny: Boolean): class_1799? {
        val pkClass = Class.forName("com.cobblemon.mod.common.pokemon.Pokemon")
        var pk: Any? = null
        // ลอง declared constructors ทั้งหมด (รวม DefaultConstructorMarker)
        for (ctor in pkClass.declaredConstructors.sortedBy { it.parameterCount }) {
            try {
                ctor.isAccessible = true
                // Placeholder arguments: null for references and the default-constructor marker,
                // false for booleans, 0 for other primitives; a constructor whose types reject
                // these throws and the next one is tried.
                val args = ctor.parameterTypes.map { t ->
                    when {
                        t.name.contains("DefaultConstructorMarker") -> null
                        t.isPrimitive && t.name == "boolean" -> false
                        t.isPrimitive -> 0
                        else -> null
                    }
                }
                pk = ctor.newInstance(*args.toTypedArray())
                break
            } catch (e: Exception) { /* try next */ }
        }
        if (pk == null) return null

        // setSpecies(species)
        val setSpecies = pkClass.methods.firstOrNull { it.name == "setSpecies" && it.parameterCount == 1 }
        setSpecies?.invoke(pk, species)
        if (shiny) pkClass.methods.firstOrNull { it.name == "setShiny" && it.parameterCount == 1 }?.invoke(pk, true)

        // PokemonItem.from(pokemon) หรือ from(pokemon, int)
        val pokemonItemClass = Class.forName("com.cobblemon.mod.common.item.PokemonItem")
        // Accepts from(Pokemon) or from(Pokemon, int); the two-argument form is called with 1 as
        // the second value.
        val fromMethod = pokemonItemClass.methods.filter { it.name == "from" }.firstOrNull { m ->
            (m.parameterCount == 1 && pkClass.isAssignableFrom(m.parameterTypes[0])) ||
                (m.parameterCount == 2 && pkClass.isAssignableFrom(m.parameterTypes[0]) &&
                    (m.parameterTypes[1] == Int::class.javaPrimitiveType || m.parameterTypes[1] == Int::class.javaObjectType))
        }
        val stack = when (fromMethod?.parameterCount) {
            1 -> fromMethod?.invoke(null, pk)
            2 -> fromMethod?.invoke(null, pk, 1)
            else -> null
        } as? class_1799
        // An empty stack is treated like no stack so the caller draws its text fallback.
        return if (stack != null && !stack.method_7960()) stack else null
    }

    // hit-test สี่เหลี่ยม (พิกัดหลัง scale)
    private fun mouseClickedInR(x: Double, y: Double, rx: Int, ry: Int, w: Int, h: Int) =
        x >= rx && x < rx + w && y >= ry && y < ry + h

    /**
     * While the price field is focused, every typed character is consumed, but only digits and a
     * single decimal point reach the field.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (priceField.focused) {
            if (chr.isDigit() || (chr == '.' && !priceField.text.contains('.'))) priceField.charTyped(chr)
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Esc = ยกเลิก/กลับ
        if (k == 256 /* GLFW.GLFW_KEY_ESCAPE */) {
            // Escape mirrors the Back button: it clears a selection first, and only leaves the
            // screen when nothing is selected.
            if (selectedSlot >= 0) { GtsSounds.click(); selectedSlot = -1; priceField.text = "" }
            else { GtsSounds.closeMenu(); class_310.method_1551().method_1507(parent) }
            return true
        }
        // Enter submits only while a slot is selected; without one it falls through to the price
        // field and the base handler.
        if ((k == 257 /* GLFW.GLFW_KEY_ENTER */ || k == 335 /* GLFW.GLFW_KEY_KP_ENTER */) && selectedSlot >= 0) {
            if (sell()) GtsSounds.click() else GtsSounds.error()
            return true
        }
        if (priceField.keyPressed(k)) return true
        return super.method_25404(k, s, m)
    }

    override fun method_25421(): Boolean = false
}

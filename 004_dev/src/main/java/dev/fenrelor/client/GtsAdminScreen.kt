/*
 * Shows a centred admin panel of number fields for GTS tier floors, perfect-IV floors, price cap,
 * listing limit, duration and sale tax. The fields are filled from a parsed GtsConfig. Clicking
 * Save reads every field into a fresh GtsConfig and sends it to the server as JSON. A later call
 * to onConfigRefreshed swaps in the server's config and refills the fields. The status line
 * between them shows pending, saved or invalid. Escape returns to the parent screen.
 */
package dev.fenrelor.client

import com.google.gson.Gson
import dev.fenrelor.network.GtsAdminSavePayload
import dev.fenrelor.config.GtsConfig
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * Admin config editor: edit tier floors, perfect-IV floors, price cap, and
 * listing limits. Every number field is pre-filled from the current config; Save sends
 * the whole config to the server.
 */
@Environment(EnvType.CLIENT)
class GtsAdminScreen(
    private val parent: class_437?,
    configJson: String,
) : class_437(class_2561.method_43470("GTS Admin")) {

    private val gson = Gson()
    /**
     * This relies on gson being declared first, because property initializers run top to bottom
     * and parse would see an uninitialised gson if the two were swapped.
     */
    private var config: GtsConfig = parse(configJson)

    private val tierOrder = listOf("legendary", "sub_legendary", "mythical", "paradox", "ultra_beast")
    private val tierLabels = mapOf(
        "legendary" to "Legendary",
        "sub_legendary" to "Sub-Legendary",
        "mythical" to "Mythical",
        "paradox" to "Paradox",
        "ultra_beast" to "Ultra Beast",
    )

    /**
     * The map is keyed by the ids in tierOrder, so save and populate look fields up by tier id
     * rather than by position.
     */
    private val tierFields = LinkedHashMap<String, class_342>()
    private val ivFields = mutableListOf<class_342>()
    private var maxPriceField: class_342? = null
    private var maxListingsField: class_342? = null
    private var durationField: class_342? = null
    private var taxField: class_342? = null
    /**
     * A blank status draws nothing; any other text is drawn centred 46 pixels above the panel's
     * bottom edge.
     */
    private var status = ""

    private val pw = 420; private val ph = 280
    /**
     * The panel is centred on the screen, e.g. a width of 854 gives px = (854 - 420) / 2 = 217.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    /**
     * A null result or any parse exception falls back to a default GtsConfig, so the screen always
     * has a config to show.
     */
    private fun parse(json: String): GtsConfig = try {
        gson.fromJson(json, GtsConfig::class.java) ?: GtsConfig()
    } catch (e: Exception) {
        GtsConfig()
    }

    /** Replaces the config with a refreshed one and marks it as saved. */
    fun onConfigRefreshed(json: String) {
        // This may run before the fields are built; populate uses safe calls, so it then changes
        // only config and status.
        config = parse(json)
        status = "§aบันทึกแล้ว ✔"
        populate()
    }

    override fun method_25426() {
        super.method_25426()
        // Init can run more than once on the same screen, so old widgets are dropped from the
        // lists before new ones are added.
        tierFields.clear(); ivFields.clear()
        val leftX = px + 120
        val rightX = px + 330
        var ty = py + 44

        // Tier floors (left column).
        for (tier in tierOrder) {
            // Rows start at py + 44 and step by 20, matching the labels that render draws at y +
            // 47 with the same step.
            val f = class_342(field_22793, leftX, ty, 80, 14, class_2561.method_43470(""))
            f.method_1880(12)
            method_37063(f)
            tierFields[tier] = f
            ty += 20
        }

        // Perfect-IV floors (right column).
        ty = py + 44
        for (i in 1..6) {
            val f = class_342(field_22793, rightX, ty, 70, 14, class_2561.method_43470(""))
            f.method_1880(12)
            method_37063(f)
            ivFields.add(f)
            ty += 20
        }

        // Bottom: price cap + listing limits.
        val by = py + 178
        maxPriceField = class_342(field_22793, px + 120, by, 80, 14, class_2561.method_43470("")).also { it.method_1880(12); method_37063(it) }
        maxListingsField = class_342(field_22793, px + 330, by, 70, 14, class_2561.method_43470("")).also { it.method_1880(4); method_37063(it) }
        durationField = class_342(field_22793, px + 120, by + 22, 80, 14, class_2561.method_43470("")).also { it.method_1880(6); method_37063(it) }
        taxField = class_342(field_22793, px + 330, by + 22, 70, 14, class_2561.method_43470("")).also { it.method_1880(6); method_37063(it) }

        // Filling must happen after every field exists, or the safe calls in populate would skip
        // them.
        populate()
    }

    /**
     * Whole numbers print without a decimal, e.g. 5.0 becomes "5" while 2.5 stays "2.5".
     */
    private fun fmt(v: Double) = if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()

    /** Fill every field from the current [config]. */
    private fun populate() {
        // A tier missing from the map, or an IV list shorter than six, shows 0 in that field.
        for (tier in tierOrder) tierFields[tier]?.method_1852(fmt(config.tierFloors[tier] ?: 0.0))
        for (i in 0 until 6) ivFields.getOrNull(i)?.method_1852(fmt(config.ivFloors.getOrNull(i) ?: 0.0))
        maxPriceField?.method_1852(fmt(config.maxPrice))
        maxListingsField?.method_1852(config.maxListingsPerPlayer.toString())
        durationField?.method_1852(config.listingDurationHours.toString())
        taxField?.method_1852(fmt(config.taxPercent))
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        val x = px; val y = py; val tr = field_22793
        GameUi.panel(ctx, x, y, pw, ph)
        ctx.method_51433(tr, "‹ ESC", x + 12, y + 8, 0x8A8A92, false)
        GameUi.title(ctx, tr, "GTS ADMIN", x + pw / 2, y + 5)

        val sym = GtsClientState.currencySymbol
        // Column headers + labels.
        ctx.method_25303(tr, "§6Tier Floors §8(ราคาขั้นต่ำ · $sym)", x + 16, y + 30, 0xFFFFFF)
        var ly = y + 47
        for (tier in tierOrder) { ctx.method_25303(tr, "§f${tierLabels[tier]}", x + 16, ly, 0xFFFFFF); ly += 20 }

        ctx.method_25303(tr, "§6Perfect IV Floors §8($sym)", x + 226, y + 30, 0xFFFFFF)
        ly = y + 47
        for (i in 1..6) { ctx.method_25303(tr, "§f$i IV §7(31)", x + 226, ly, 0xFFFFFF); ly += 20 }

        // Divider above bottom section.
        ctx.method_25294(x + 12, y + 170, x + pw - 12, y + 171, 0xFF2C2C32.toInt())

        // Bottom labels.
        val by = y + 181
        ctx.method_25303(tr, "§fMax Price", x + 16, by, 0xFFFFFF)
        ctx.method_25303(tr, "§fMax Listings", x + 226, by, 0xFFFFFF)
        ctx.method_25303(tr, "§fDuration §8(ชม.)", x + 16, by + 22, 0xFFFFFF)
        ctx.method_25303(tr, "§fSale Tax §8(%)", x + 226, by + 22, 0xFFFFFF)

        if (status.isNotBlank()) {
            ctx.method_25300(tr, status, x + pw / 2, y + ph - 46, 0xFFFFFF)
        }

        // Save button.
        val bw = 130; val bh = 22
        // This button rectangle must stay identical to the hit test in method_25402, e.g. bx = x +
        // 210 - 65 = x + 145 and byB = y + 250.
        val bx = x + pw / 2 - bw / 2; val byB = y + ph - 30
        val hov = mouseX in bx..(bx + bw) && mouseY in byB..(byB + bh)
        GameUi.button(ctx, tr, bx, byB, bw, bh, "✔ Save", GameUi.Style.SUCCESS, mouseX, mouseY)

        // The super call comes last so the field widgets are drawn over the panel and labels.
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = mouseX.toInt(); val my = mouseY.toInt()
            val bw = 130; val bh = 22
            val bx = px + pw / 2 - bw / 2; val byB = py + ph - 30
            // Both ranges are inclusive, so the hit area is one pixel wider and taller than bw by
            // bh.
            if (mx in bx..(bx + bw) && my in byB..(byB + bh)) {
                if (save()) GtsSounds.click() else GtsSounds.error()
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Build a [GtsConfig] from the fields and send it. Returns false if a field is invalid. */
    private fun save(): Boolean {
        return try {
            val c = GtsConfig()
            // A blank or non-numeric field returns false straight away, so nothing is sent and the
            // status text is left unchanged.
            for (tier in tierOrder) c.tierFloors[tier] = tierFields[tier]?.method_1882()?.trim()?.toDoubleOrNull() ?: return false
            // MutableList's init lambda is inline, so the return inside it exits save itself
            // rather than just the lambda.
            c.ivFloors = MutableList(6) { ivFields.getOrNull(it)?.method_1882()?.trim()?.toDoubleOrNull() ?: return false }
            c.maxPrice = maxPriceField?.method_1882()?.trim()?.toDoubleOrNull() ?: return false
            c.maxListingsPerPlayer = maxListingsField?.method_1882()?.trim()?.toIntOrNull() ?: return false
            c.listingDurationHours = durationField?.method_1882()?.trim()?.toIntOrNull() ?: return false
            c.taxPercent = taxField?.method_1882()?.trim()?.toDoubleOrNull() ?: return false
            val json = gson.toJson(c)
            // The status shows pending until the server answers and onConfigRefreshed replaces it
            // with the saved message.
            ClientPlayNetworking.send(GtsAdminSavePayload(json))
            status = "§7กำลังบันทึก..."
            true
        } catch (e: Exception) {
            status = "§cค่าไม่ถูกต้อง"
            false
        }
    }

    private fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = (argb ushr 24) and 0xFF; val r = ((argb ushr 16) and 0xFF); val g = ((argb ushr 8) and 0xFF); val b = (argb and 0xFF)
        return (a shl 24) or ((r * f).toInt().coerceIn(0, 255) shl 16) or ((g * f).toInt().coerceIn(0, 255) shl 8) or (b * f).toInt().coerceIn(0, 255)
    }

    override fun method_25421(): Boolean = false

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape plays the close sound and reopens the parent, which may be null, and the key
        // counts as handled.
        if (keyCode == 256) { GtsSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}

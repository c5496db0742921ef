/*
 * Builds a centred admin panel with three input fields for the season end date, the daily open
 * time and the rematch cooldown, each prefilled from ClientRankState when the screen is
 * initialised. Each frame draws a header summarising the current season values, a background
 * around each field, labels and a save button. Clicking that button sends up to three
 * AdminRequestPayload messages built from the trimmed field text. Pressing escape or closing the
 * screen reopens the parent screen. The init method must run before the render and click handlers,
 * because it assigns the lateinit fields they read.
 */
package dev.braralin.client.screens.admin

import dev.braralin.client.ClientRankState
import dev.braralin.client.screens.RankScreen
import dev.braralin.network.AdminRequestPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * The parent is nullable; closing passes it on unchanged, so a null parent leaves no screen behind
 * this one.
 */
@Environment(EnvType.CLIENT)
class SeasonAdminScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Season Admin")),
    RankScreen {

    /**
     * The panel is always 320 by 200; every field, label and button position is an offset from
     * panelX and panelY.
     */
    private val panelW = 320
    private val panelH = 200
    /**
     * These are set in init so the panel stays centred, e.g. a width of 854 gives panelX = (854 -
     * 320) / 2 = 267.
     */
    private var panelX = 0
    private var panelY = 0

    /**
     * Calling the render or click handler before init has assigned these fields would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var dateInput:    class_342
    private lateinit var timeInput:    class_342
    /**
     * This is rewritten on every frame from the mouse position and only picks the button colour;
     * the click handler recomputes the bounds itself.
     */
    private var hovSave = false
    private lateinit var rematchInput: class_342

    override fun method_25426() {
        super.method_25426()
        panelX = (this.field_22789 - panelW) / 2
        panelY = (this.field_22790 - panelH) / 2

        // Season end date
        dateInput = class_342(this.field_22793, panelX + 100, panelY + 70, 140, 14, class_2561.method_43470(""))
        dateInput.method_1880(10)
        // A missing endDate entry, or one that is not a String, leaves the field empty so that
        // only the hint shows.
        dateInput.method_1852(ClientRankState.adminSeason["endDate"] as? String ?: "")
        dateInput.method_47404(class_2561.method_43470("dd/MM/yyyy"))
        method_37063(dateInput)

        // Daily open time
        timeInput = class_342(this.field_22793, panelX + 100, panelY + 108, 140, 14, class_2561.method_43470(""))
        timeInput.method_1880(13)
        timeInput.method_1852(ClientRankState.adminSeason["dailyOpenTime"] as? String ?: "")
        timeInput.method_47404(class_2561.method_43470("15:00-24:00"))
        method_37063(timeInput)

        // Rematch cooldown
        rematchInput = class_342(this.field_22793, panelX + 100, panelX.let { panelY + 138 }, 40, 14, class_2561.method_43470(""))
        rematchInput.method_1880(4)
        // The predicate accepts only all-digit text, so minus signs and letters are rejected,
        // while an empty string passes because all() is true on empty input, which lets the field
        // be cleared.
        rematchInput.method_1890 { s -> s.all { it.isDigit() } }
        val currentMinutes = ClientRankState.adminRematchMinutes
        // A negative stored value leaves the field empty, and only the "5" hint is shown.
        if (currentMinutes >= 0) rematchInput.method_1852(currentMinutes.toString())
        rematchInput.method_47404(class_2561.method_43470("5"))
        method_37063(rematchInput)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        this.method_25420(context, mouseX, mouseY, delta)
        GameUi.panel(context, panelX, panelY, panelW, panelH)
        GameUi.title(context, field_22793, "SEASON SETTINGS", panelX + panelW / 2, panelY + 12 - 4)

        // Header line
        val s           = ClientRankState.adminSeason
        // Only a Double entry is used, truncated to an Int (3.0 gives 3); any other type, or a
        // missing key, shows 1.
        val seasonNum   = (s["seasonNumber"] as? Double)?.toInt() ?: 1
        // Blank or missing strings are replaced by fixed fallback text, so the header never shows
        // an empty value.
        val currentEnd  = (s["endDate"] as? String)?.takeIf { it.isNotBlank() } ?: "—"
        val currentTime = (s["dailyOpenTime"] as? String)?.takeIf { it.isNotBlank() } ?: "เปิดตลอด"
        context.method_25300(field_22793,
            "§fSeason §e$seasonNum §7| §fจบ: §e$currentEnd §7| §fเวลา: §e$currentTime",
            panelX + panelW / 2, panelY + 36, 0xFFFFFF)

        context.method_25294(panelX + 16, panelY + 50, panelX + panelW - 16, panelY + 51, 0x44FFFFFF)

        // Label: Season end date
        context.method_25303(field_22793, "§eวันจบ Season:", panelX + 16, panelY + 60, 0xFFDD44)
        // The background is 2 pixels larger than the field on each side, e.g. a 140-wide field
        // gets a 144-wide rectangle.
        val dateBgL = dateInput.method_46426() - 2; val dateBgT = dateInput.method_46427() - 2
        val dateBgR = dateInput.method_46426() + dateInput.method_25368() + 2; val dateBgB = dateInput.method_46427() + dateInput.method_25364() + 2
        context.method_25294(dateBgL, dateBgT, dateBgR, dateBgB, 0x44FFFFFF)
        context.method_25303(field_22793, "§7dd/MM/yyyy", panelX + 100, panelY + 88, 0x666666)

        // Label: Daily open time
        context.method_25303(field_22793, "§eช่วงเวลาเปิด:", panelX + 16, panelY + 98, 0xFFDD44)
        val timeBgL = timeInput.method_46426() - 2; val timeBgT = timeInput.method_46427() - 2
        val timeBgR = timeInput.method_46426() + timeInput.method_25368() + 2; val timeBgB = timeInput.method_46427() + timeInput.method_25364() + 2
        context.method_25294(timeBgL, timeBgT, timeBgR, timeBgB, 0x44FFFFFF)
        context.method_25303(field_22793, "§715:00-24:00 §8(ว่าง = เปิดตลอด)", panelX + 100, panelY + 126, 0x666666)

        // Label: Rematch cooldown
        context.method_25303(field_22793, "§eพักคู่เดิม:", panelX + 16, panelY + 141, 0xFFDD44)
        val rmBgL = rematchInput.method_46426() - 2; val rmBgT = rematchInput.method_46427() - 2
        val rmBgR = rematchInput.method_46426() + rematchInput.method_25368() + 2; val rmBgB = rematchInput.method_46427() + rematchInput.method_25364() + 2
        context.method_25294(rmBgL, rmBgT, rmBgR, rmBgB, 0x44FFFFFF)
        context.method_25303(field_22793, "§7นาที §8(0 = ปิด)", panelX + 146, panelY + 141, 0x666666)

        // Save button
        val saveW = 160; val saveH = 22
        // With the fixed panel size this gives saveX = panelX + 80 and saveY = panelY + 160; the
        // click handler repeats the same arithmetic, so both places must change together.
        val saveX = panelX + (panelW - saveW) / 2; val saveY = panelY + panelH - 40
        // Kotlin ranges are inclusive, so the right and bottom edge pixels count as hovering.
        hovSave = mouseX in saveX..(saveX + saveW) && mouseY in saveY..(saveY + saveH)
        GameUi.legacyButton(context, field_22793, saveX, saveY, saveW, saveH, mouseX, mouseY,
            if (hovSave) 0xCC44AA44.toInt() else 0xCC226633.toInt(), "✓ Save All")
        context.method_25300(field_22793, "§7[ESC] กลับ", panelX + panelW / 2, panelY + panelH - 14, 0x888888)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; every other button goes to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val saveW = 160; val saveH = 22
        val saveX = panelX + (panelW - saveW) / 2; val saveY = panelY + panelH - 40
        if (mouseX in saveX.toDouble()..(saveX + saveW).toDouble() && mouseY in saveY.toDouble()..(saveY + saveH).toDouble()) {
            val date = dateInput.method_1882().trim()
            // The date is sent only when it is non-blank, so an empty field keeps the current end
            // date.
            if (date.isNotBlank()) ClientPlayNetworking.send(AdminRequestPayload("set_season_end", date))
            // The open time is always sent, including an empty string when the field has been
            // cleared.
            ClientPlayNetworking.send(AdminRequestPayload("set_daily_open_time", timeInput.method_1882().trim()))
            val mins = rematchInput.method_1882().trim()
            // An empty cooldown field sends nothing; otherwise the text holds only digits, because
            // of the input filter.
            if (mins.isNotEmpty()) ClientPlayNetworking.send(AdminRequestPayload("set_rematch_cooldown", mins))
            // Returning true consumes the click, and the screen stays open after saving.
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape goes through method_25419 so it reopens the parent screen instead of using the
        // superclass handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * If field_22787 is null, the safe call skips the screen switch entirely.
     */
    override fun method_25419() { this.field_22787?.method_1507(parent) }
    override fun method_25421() = false
}

/*
 * Builds a mail-composing panel whose subject and body fields, recipient label and reward list all
 * read and write the shared ComposeDraft object, so the draft's contents outlive this screen
 * instance. Each render pass draws the widgets and records which button is under the mouse in the
 * hov flags and hoveredDel. The mouse-press handler then acts on those flags, so a click reflects
 * the most recently drawn frame. Scroll, drag and release events are offered to RowList first.
 * Send validates the draft, may go through a GameConfirmScreen for multi-recipient targets, then
 * posts a ComposeRequest through MailAdminNet, resets the draft and returns to parent.
 */
package dev.melrito.mail.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.GameConfirmScreen
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.mail.CobblemonHelper
import dev.melrito.mail.ComposeRequest
import dev.melrito.mail.ComposeReward
import dev.melrito.mail.ItemNbt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/** Compose a mail: text fields + a reward list where each +-button opens a typed sub-screen. */
@Environment(EnvType.CLIENT)
class ComposeScreen(private val parent: class_437) : class_437(class_2561.method_43470("Compose Mail")) {

    private val fields = HFields()
    /**
     * Each field starts from the draft's current value, and the callback given to fields.add
     * writes edits back into ComposeDraft. Its x, y and width stay at zero until the layout step
     * sets them.
     */
    private val subjectField: HTextField = fields.add(HTextField(0, 0, 0, 16, maxLen = 48).also { it.setValue(ComposeDraft.subject) }) { ComposeDraft.subject = it }
    private val bodyField: HTextField = fields.add(HTextField(0, 0, 0, 16, maxLen = 256).also { it.setValue(ComposeDraft.body) }) { ComposeDraft.body = it }

    /**
     * Panel origin, centered in the window and recomputed on each layout call so the fields,
     * buttons and list follow a resize.
     */
    private var px = 0
    private var py = 0
    private var scroll = 0
    /**
     * Hover flags are written during render and read by the next mouse press, so a press acts on
     * whatever was under the cursor when the last frame was drawn.
     */
    private var hovTo = false
    private var hovSend = false
    private var hovItem = false
    private var hovPoke = false
    private var hovCur = false
    private var hovPack = false
    private var hovClaim = false
    /**
     * Index of the reward row whose Delete button is hovered, or -1; it is reset at the start of
     * every render before the rows are drawn.
     */
    private var hoveredDel = -1
    /** Reward list — viewport, scrollbar and draggable thumb. */
    private val rowList = RowList(ROW_H, MAX_ROWS)
    /**
     * Top edge of the reward list, set in layout and used by both the list and the empty-list
     * hint.
     */
    private var listTop = 0

    override fun method_25426() {
        super.method_25426()
        // With W 400 in a 500-wide window, px is 50; integer division drops the half pixel when
        // the leftover space is odd.
        px = (field_22789 - W) / 2
        py = (field_22790 - H) / 2
        // Both text fields start 60 pixels right of the label column and stretch to the right
        // padding, giving a width of 400 - 24 - 60 = 316.
        subjectField.x = px + PAD + 60
        subjectField.y = py + PAD + 32
        subjectField.w = W - PAD * 2 - 60
        bodyField.x = px + PAD + 60
        bodyField.y = py + PAD + 52
        bodyField.w = W - PAD * 2 - 60

        // The add-button row sits at py + PAD + 76 and is 16 tall, ending at +92, so the list
        // starts 6 pixels below it.
        listTop = py + PAD + 98
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        MailUi.drawPanel(context, px, py, W, H, 0x3AC040FF, 0xC040FF)
        context.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD - 4, 0x8A8A92, false)
        MailUi.title(context, "Compose Mail", px + W / 2, py + PAD - 4)

        // To row — label shows the current recipient (yellow for multi targets); click opens
        // the RecipientScreen.
        context.method_25303(field_22793, "§7To:", px + PAD, py + PAD + 16, 0xAAAAAA)
        // The recipient id doubles as a mode: empty means nothing is chosen, "*" and "*online" are
        // broadcast markers, and any other value shows the stored recipientName.
        val toLabel = when (ComposeDraft.recipientUuid) {
            "" -> "§7(select player)"
            "*" -> "§eALL PLAYERS"
            "*online" -> "§eONLINE PLAYERS"
            else -> "§f" + ComposeDraft.recipientName
        }
        hovTo = MailUi.button(
            context, px + PAD + 60, py + PAD + 13, W - PAD * 2 - 60, 14,
            mouseX, mouseY, 0xBB2060CC.toInt(), 0xFF66AAFF.toInt(), toLabel,
        )

        // Subject / Body fields.
        context.method_25303(field_22793, "§7Subject:", px + PAD, py + PAD + 36, 0xAAAAAA)
        context.method_25303(field_22793, "§7Detail:", px + PAD, py + PAD + 56, 0xAAAAAA)
        fields.render(context, field_22793)

        // Add-buttons row.
        val btnY = py + PAD + 76
        // Five 72-wide buttons with 4-pixel gaps span 5*72 + 4*4 = 376 pixels, exactly W - 2*PAD,
        // so the last button ends at the right padding.
        val addW = 72
        hovItem = MailUi.button(context, px + PAD, btnY, addW, 16, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§f+ Item")
        hovPoke = MailUi.button(context, px + PAD + addW + 4, btnY, addW, 16, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§f+ Pokemon")
        hovCur = MailUi.button(context, px + PAD + (addW + 4) * 2, btnY, addW, 16, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§f+ Money")
        hovPack = MailUi.button(context, px + PAD + (addW + 4) * 3, btnY, addW, 16, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§f+ Pack")
        hovClaim = MailUi.button(context, px + PAD + (addW + 4) * 4, btnY, addW, 16, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§f+ Claim")

        hoveredDel = -1
        val rewards = ComposeDraft.rewards
        // The hint covers only the empty case; rowList.draw still runs afterwards with a size of
        // zero.
        if (rewards.isEmpty()) {
            context.method_25303(field_22793, "§7ยังไม่มีรางวัล (กดปุ่ม + ด้านบน)", px + PAD, listTop + 6, 0x888888)
        }
        // RowList owns viewport + scroll + scrollbar + draggable thumb. drawRow เราวาด
        // reward row: icon + label + red Delete button.
        rowList.draw(
            context, rewards.size, px + PAD, listTop, W - PAD * 2, px + W - PAD + 3,
            mouseX, mouseY,
        ) { i, ry, mx, my -> drawRewardRow(context, rewards[i], i, px + PAD, ry, W - PAD * 2, mx, my) }

        // Send button.
        hovSend = MailUi.button(context, px + W - PAD - 80, py + H - PAD - 18, 80, 18, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§fSend")

        super.method_25394(context, mouseX, mouseY, delta)
    }

    /** ItemStack สำหรับ row render — ITEM grab live, PACK ค้น MailClientState cache,
     *  POKEMON icon via CobblemonHelper. */
    private fun stackFor(r: ComposeReward): class_1799 {
        val level = class_310.method_1551().field_1687 ?: return class_1799(class_1802.field_8407)
        val reg = level.method_30349() ?: return class_1799(class_1802.field_8407)
        // The ITEM branch reads the stack at r.slot live from field_1724 every frame, so its icon
        // and the name shown by label follow whatever that slot holds now.
        return when (r.kind) {
            "ITEM" -> class_310.method_1551().field_1724?.method_31548()?.method_5438(r.slot)?.takeIf { !it.method_7960() } ?: class_1799(class_1802.field_8407)
            "PACK" -> {
                // Whatever deserialize returns, the takeIf check below replaces an empty result
                // with the fallback stack.
                val snbt = MailClientState.admin?.packs?.firstOrNull { it.id == r.packId }?.iconSnbt ?: ""
                ItemNbt.deserialize(snbt, reg).takeIf { !it.method_7960() } ?: class_1799(class_1802.field_8106)
            }
            "CURRENCY" -> class_1799(class_1802.field_8695) // sprite ของ CURRENCY วาดใน drawRewardRow.
            "CLAIM" -> ComposeAddClaimScreen.iconStack()
            "POKEMON" -> CobblemonHelper.iconStackFor(r.species, r.shiny).takeIf { !it.method_7960() }
                ?: class_1799(class_1802.field_8882)
            else -> class_1799(class_1802.field_8407)
        }
    }

    /** Reward label text — รวม species/level + shiny marker + qty (Pokemon), pack name lookup,
     *  currency amount. */
    private fun label(r: ComposeReward): String = when (r.kind) {
        "ITEM" -> stackFor(r).method_7964().string + " x" + r.count
        "PACK" -> (MailClientState.admin?.packs?.firstOrNull { it.id == r.packId }?.name ?: "Pack") + " x" + r.count
        "CURRENCY" -> MailUi.fmt(r.amount)  // ไม่บอก currency ชื่อ — sprite ของ สกุลเงิน ใน icon พอแล้ว
        "CLAIM" -> "Bonus Claim +" + r.count
        "POKEMON" -> (if (r.shiny) "★ " else "") + r.species.replaceFirstChar { it.uppercase() } + " Lv." + r.level + " x" + r.count
        else -> r.kind
    }

    /**
     * Draws one 18-pixel row at y and sets hoveredDel as a side effect, which is how the press
     * handler learns which reward to delete.
     */
    private fun drawRewardRow(
        context: class_332, r: ComposeReward, idx: Int, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int,
    ) {
        MailUi.row(context, x, y, w, 18, false)
        // CURRENCY: ให้ CurrencyDisplay วาด sprite; fallback item icon ถ้า id ไม่ registered.
        if (r.kind == "CURRENCY") {
            // CurrencyDisplay.draw returns false when it drew nothing, and the generic icon from
            // stackFor is drawn instead.
            if (!CurrencyDisplay.draw(context, r.currencyId, x + 2, y + 1, 16)) {
                context.method_51427(stackFor(r), x + 2, y + 1)
            }
        } else {
            context.method_51427(stackFor(r), x + 2, y + 1)
        }
        // Label width is capped at w - 80, leaving room for the icon column on the left and the
        // Delete button on the right.
        context.method_25303(field_22793, "§f" + trim(label(r), w - 80), x + 22, y + 5, 0xFFFFFF)
        // The Delete button is 44 wide and ends 2 pixels before the row's right edge.
        val delX = x + w - 46
        if (MailUi.button(context, delX, y + 2, 44, 15, mouseX, mouseY, 0xBBCC1111.toInt(), 0xFFFF6666.toInt(), "§fDelete")) hoveredDel = idx
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it drops one trailing character at a time
     * until the text plus an ellipsis measures maxW or less. If even the ellipsis alone is too
     * wide, the loop empties the string and only the ellipsis is returned.
     */
    private fun trim(t: String, maxW: Int): String {
        if (field_22793.method_1727(t) <= maxW) return t
        var s = t
        while (s.isNotEmpty() && field_22793.method_1727("$s…") > maxW) s = s.dropLast(1)
        return "$s…"
    }

    /**
     * The scroll, drag and release handlers each offer the event to RowList first and fall through
     * to the superclass only when it returns false.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        if (rowList.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (rowList.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (rowList.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the primary button is handled here; presses with any other button go straight to
        // the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Scrollbar drag/track click ก่อน แล้วค่อย fields + buttons.
        if (rowList.clicked(mouseX, mouseY)) return true
        // Field clicks are checked before the hover flags, so a click inside a text field is
        // consumed there and fires no button.
        if (fields.click(mouseX, mouseY)) return true
        // One click sound covers every button; the checks below are ordered, and the first true
        // flag wins and returns.
        if (hovTo || hovItem || hovPoke || hovCur || hovPack || hovClaim || hovSend || hoveredDel >= 0) {
            MailSounds.click()
        }
        val mc = class_310.method_1551()
        // Each sub-screen opened below receives this screen as its constructor argument.
        if (hovTo) { mc.method_1507(RecipientScreen(this)); return true }
        if (hovItem) { mc.method_1507(ComposeAddItemScreen(this)); return true }
        if (hovPoke) { mc.method_1507(ComposeAddPokemonScreen(this)); return true }
        if (hovCur) { mc.method_1507(ComposeAddCurrencyScreen(this)); return true }
        if (hovPack) { mc.method_1507(ComposeAddPackScreen(this)); return true }
        if (hovClaim) { mc.method_1507(ComposeAddClaimScreen(this)); return true }
        if (hovSend) { trySend(); return true }
        // Deletes by the index recorded during the last render.
        if (hoveredDel >= 0) { ComposeDraft.rewards.removeAt(hoveredDel); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Pre-send validation → ถ้า multi (ทุกคน/ออนไลน์/หลายคน) เด้ง confirm dialog ก่อน send จริง.
     *  Single target ส่งตรง. */
    private fun trySend() {
        // Validation failures return silently: a non-blank recipient id and subject are required,
        // while the body and reward list may be empty.
        if (ComposeDraft.recipientUuid.isBlank()) return  // ไม่มี To
        if (ComposeDraft.subject.isBlank()) return
        // A single recipient skips confirmation and sends at once.
        if (!ComposeDraft.isMulti()) { doSend(); return }

        // Dialog lines depend on the target. The all-players and online variants get explanatory
        // text, and any other multi target shows the number of selected players. Every variant
        // ends with the subject and the reward count.
        val lines = when (ComposeDraft.recipientUuid) {
            "*" -> listOf("ส่งถึงผู้เล่นทุกไอดีในเซิร์ฟ", "§7คนที่สมัครหลังจากนี้จะไม่ได้")
            "*online" -> {
                // The online count comes from the cached admin player list and is 0 when that
                // cache is absent.
                val onlineCount = MailClientState.admin?.players?.count { it.online } ?: 0
                listOf("ส่งถึงคนที่ออนไลน์ตอนนี้ ~$onlineCount คน", "§7ออกเกมไปแล้วก็ยังกดรับได้")
            }
            else -> listOf("ส่งถึงผู้เล่นที่เลือก ${ComposeDraft.selected.size} คน")
        } + listOf(
            "§fหัวข้อ: " + ComposeDraft.subject,
            "§fรางวัล ${ComposeDraft.rewards.size} รายการ",
        )
        // For multi targets, doSend runs only from the confirm callback.
        class_310.method_1551().method_1507(
            GameConfirmScreen(this, "Send Mail", lines, "Send", GameUi.Style.PRIMARY) { doSend() },
        )
    }

    private fun doSend() {
        // toList gives the request its own list, separate from the draft's mutable list that reset
        // works on afterwards.
        val id = ComposeDraft.recipientUuid
        MailAdminNet.sendCompose(
            ComposeRequest(
                recipientUuid = id,
                sender = "OP",
                subject = ComposeDraft.subject,
                body = ComposeDraft.body,
                rewards = ComposeDraft.rewards.toList(),
            ),
        )
        // The draft is cleared right after the send call, without waiting for a server reply, and
        // then control returns to parent.
        ComposeDraft.reset()
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape returns to parent without resetting ComposeDraft, so a newly opened ComposeScreen
        // shows the same text and rewards again.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { MailSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        fields.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25421() = false

    companion object {
        const val W = 400
        /**
         * The Send button sits PAD + 18 above the panel's bottom edge, inside this 262-pixel
         * height.
         */
        const val H = 262
        const val PAD = 12
        /**
         * drawRewardRow draws rows 18 pixels tall, 2 fewer than ROW_H; both ROW_H and MAX_ROWS are
         * passed to RowList.
         */
        const val ROW_H = 20
        const val MAX_ROWS = 4
    }
}

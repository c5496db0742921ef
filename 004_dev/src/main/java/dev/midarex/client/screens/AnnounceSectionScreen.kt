/*
 * Lets the user edit the announcement settings held in ClientBannerConfig.config.announce,
 * changing them in place. Each tier button adds or removes that tier's id in ann.tiers. Three text
 * fields write the roll, pity and re-roll messages back on every edit. The layout method fills
 * px/py, tierBtns and bBack, and both drawing and click handling read them, so the layout must run
 * before either. Back only swaps to the parent screen. Nothing is sent from here; sending is left
 * to the menu's Save & Close.
 */
package dev.midarex.client.screens

import dev.midarex.client.ClientBannerConfig
import dev.midarex.config.RarityTier

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/** Section: Announcement — which tiers broadcast, and the roll/pity/re-roll messages. */
@Environment(EnvType.CLIENT)
class AnnounceSectionScreen(private val parent: class_437) :
    class_437(class_2561.method_43470("Announcements")) {

    /**
     * The panel size is fixed, and the layout centres it. On a screen narrower than 340 or shorter
     * than 256, px or py comes out negative.
     */
    private val panelW = 340
    private val panelH = 256
    private var px = 0
    private var py = 0
    /**
     * Each tier is paired with its clickable rectangle (x, y, width, height). The list is filled
     * in tier enum order and cleared on every layout, so it never keeps positions from an earlier
     * screen size.
     */
    private val tierBtns = ArrayList<Pair<RarityTier, IntArray>>()
    private var bBack = IntArray(4)
    private var rollF: class_342? = null
    private var pityF: class_342? = null
    private var rerollF: class_342? = null

    /**
     * Builds a field inset 16 px on each side and preloaded with the current value. Its callback
     * copies every edit straight into the config, so there is no apply step and the edits survive
     * Back. It reads px, so it must only be called after px is set.
     */
    private fun field(y: Int, initial: String, onChange: (String) -> Unit): class_342 {
        val f = class_342(field_22793, px + 16, y, panelW - 32, 16, class_2561.method_43470(""))
        f.method_1880(256)
        f.method_1852(initial)
        f.method_1863 { onChange(it) }
        method_37063(f)
        return f
    }

    override fun method_25426() {
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2

        tierBtns.clear()
        // Three 100 px columns with 4 px gaps give gridW = 3*100 + 2*4 = 308, so gx = px + (340 -
        // 308) / 2 = px + 16. For example, tier index 4 falls at column 1, row 1, at x = gx + 104
        // and y = gy + 19.
        val gw = 100; val gh = 16; val cols = 3; val gapX = 4; val gapY = 3
        val gridW = cols * gw + (cols - 1) * gapX
        val gx = px + (panelW - gridW) / 2
        val gy = py + 44
        RarityTier.entries.forEachIndexed { i, t ->
            val col = i % cols; val row = i / cols
            tierBtns.add(t to intArrayOf(gx + col * (gw + gapX), gy + row * (gh + gapY), gw, gh))
        }

        val ann = ClientBannerConfig.config.announce
        // The fields are 38 px apart, and each sits 12 px below its label in the render method
        // (106/118, 144/156, 182/194). Moving a field means moving its label too.
        rollF = field(py + 118, ann.rollMessage) { ann.rollMessage = it }
        pityF = field(py + 156, ann.pityMessage) { ann.pityMessage = it }
        rerollF = field(py + 194, ann.rerollMessage) { ann.rerollMessage = it }

        // The Back button is anchored 24 px above the panel's bottom edge.
        bBack = intArrayOf(px + 16, py + panelH - 24, 70, 18)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        val ann = ClientBannerConfig.config.announce

        Ui.title(c, field_22793, Ui.colorize("§fAnnouncements"), px + panelW / 2, py + 12, 0xFFFFFF)
        Ui.sep(c, px + 16, py + 26, px + panelW - 16)
        c.method_27535(field_22793, Ui.colorize("§7Broadcast these tiers (others = private to roller):"),
            px + 16, py + 32, 0xAAAAAA)
        for ((t, b) in tierBtns) {
            // Selection is read from ann.tiers on every frame, so a toggle made in the click
            // handler shows on the next frame.
            val sel = ann.tiers.contains(t.id)
            Ui.button(c, field_22793, b, (if (sel) "§a● " else "§7○ ") + t.display,
                mouseX, mouseY, -0x33E0B2E1, sel)
        }

        c.method_27535(field_22793, Ui.colorize("§7Roll message §8{player} {tier} {species}"),
            px + 16, py + 106, 0xAAAAAA)
        c.method_27535(field_22793, Ui.colorize("§7Guarantee message (always broadcast)"),
            px + 16, py + 144, 0xAAAAAA)
        c.method_27535(field_22793, Ui.colorize("§7Re-roll message (on the hourly refresh)"),
            px + 16, py + 182, 0xAAAAAA)

        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        // Called last so the screen's own drawing, including the registered text fields, goes over
        // the panel.
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            val ann = ClientBannerConfig.config.announce
            // Tier rectangles are tested before Back, and the first hit wins. A hit removes the
            // tier's id if present, otherwise adds it, and consumes the click.
            for ((t, rect) in tierBtns) if (Ui.hit(rect, mx, my)) {
                if (ann.tiers.contains(t.id)) ann.tiers.remove(t.id) else ann.tiers.add(t.id)
                return true
            }
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        }
        // Non-left clicks and misses go to super, so the registered text fields can still receive
        // them.
        return super.method_25402(mx, my, b)
    }

    override fun method_25421() = false
}

/*
 * Renders the local player's 3D skin inside a framed box, with two interaction modes. render
 * stores the box that inside hit-tests against, so clicks only register after a render. In drag
 * mode, a click inside starts dragging, mouseDragged adjusts yaw and pitch, and mouseReleased
 * stops. In followMouse mode clicks are ignored, and the body and head turn toward the cursor each
 * frame.
 */
package dev.melrito.client

import kotlin.math.atan

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * แสดงโมเดล 3D ของสกินตัวเอง — หมุนตามลากเมาส์ (หรือหันตามเมาส์เมื่อ followMouse)
 */
@Environment(EnvType.CLIENT)
class SkinModelView(private val followMouse: Boolean = false) {
    /**
     * Drag mode starts slightly turned. Follow mode ignores yaw entirely.
     */
    private var yaw = if (followMouse) 0.0f else -0.5f
    private var pitch = 0.0f
    private var dragging = false
    private var box = intArrayOf(0, 0, 0, 0)
    var scale: Float = 1.0f

    fun render(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        box = intArrayOf(x, y, w, h)
        GameUi.inset(ctx, x, y, w, h, dragging || (!followMouse && inside(mx.toDouble(), my.toDouble())))
        val (tex, slim) = SkinAvatar.localSkin()
        if (tex == null) {
            ctx.method_25300(tr, "โหลดสกิน...", x + w / 2, y + h / 2 - 4, 0x8A8A92)
            return
        }
        // The model is 32 tall by 16 wide, so height is capped at twice the usable width. w=100,
        // h=200 gives min(184,176)=176.
        val figH = minOf(h - 16, (w - 12) * 2)
        val cx = x + w / 2
        val cy = y + h / 2
        // ตัดภาพ 3D ให้อยู่ภายในกรอบ
        GameUi.scissor(ctx, scale, x + 1, y + 1, x + w - 1, y + h - 1)
        if (followMouse) {
            // The head's centre sits at y=-12 of the centred -16..16 model, which is 3/8 of the
            // height above cy.
            val headY = cy - figH * 3 / 8
            // atan keeps the angle within ±π/2. A cursor 40 px right gives atan(1)≈0.785, so the
            // body yaw is about -0.27 and the head yaw about -0.35.
            val ax = atan((mx - cx) / 40.0f).toFloat()
            val ay = atan((my - headY) / 40.0f).toFloat()
            SkinAvatar.draw3D(ctx, tex, cx, cy, figH, slim, -ax * 0.35f, 0f, -ax * 0.45f, ay * 0.5f)
        } else {
            SkinAvatar.draw3D(ctx, tex, cx, cy, figH, slim, yaw, pitch)
        }
        ctx.method_44380()
    }

    private fun inside(mx: Double, my: Double): Boolean =
        mx >= box[0] && mx < box[0] + box[2] && my >= box[1] && my < box[1] + box[3]

    fun mouseClicked(mx: Double, my: Double): Boolean {
        if (followMouse || !inside(mx, my)) return false
        dragging = true
        return true
    }

    fun mouseDragged(dx: Double, dy: Double): Boolean {
        if (!dragging) return false
        // About 40 px of horizontal drag turns the model roughly 1 radian. Vertical drag is
        // inverted, and pitch is clamped to ±0.4.
        yaw += (dx * 0.025).toFloat()
        pitch = (pitch - (dy * 0.015).toFloat()).coerceIn(-0.4f, 0.4f)
        return true
    }

    fun mouseReleased(): Boolean {
        // Returns true only when a drag was active, so the caller can tell whether this view
        // consumed the release.
        if (!dragging) return false
        dragging = false
        return true
    }
}

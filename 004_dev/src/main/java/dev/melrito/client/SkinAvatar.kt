/*
 * Draws the local player's skin texture in three forms: a flat front-facing figure, a face-only
 * icon, or a 3D box model built from the 64x64 skin layout. localSkin supplies the texture and
 * slim-arm flag that callers pass to the draw functions. Flat drawing and drawFace go through
 * blit, which scales rectangles of the texture. draw3D sets up a transform and then feeds each
 * part's Box through emitBox, quad and vert to produce textured quads. The part lists are built
 * lazily, once for each arm width.
 */
package dev.melrito.client

import kotlin.Pair

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_308
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4608
import net.minecraft.class_742
import net.minecraft.class_7833
import net.minecraft.class_8685

/**
 * วาดสกินผู้เล่น (แบบแบน, แบบ 3 มิติ หรือเฉพาะหน้า) จาก texture สกินของ client
 */
@Environment(EnvType.CLIENT)
object SkinAvatar {

    /** สกินของตัวเอง + สถานะ slim (แขนบาง) */
    fun localSkin(): Pair<class_2960?, Boolean> {
        // If the client's player field is not a class_742 (null included), no skin is available
        // and the result is (null, false).
        val p = class_310.method_1551().field_1724 as? class_742
            ?: return Pair(null, false)
        // Any Throwable while reading the skin also yields (null, false), so callers only need to
        // null-check the texture.
        return try {
            val st = p.method_52814()
            // The Boolean is true only when comp_1629 equals class_8685.class_7920.field_41122;
            // every caller in this file treats that case as slim arms.
            Pair(st.comp_1626(), st.comp_1629() == class_8685.class_7920.field_41122)
        } catch (t: Throwable) { Pair(null, false) }
    }

    /**
     * Maps the rw×rh source region at (u,v) onto a dw×dh screen rectangle, so callers scale by
     * multiplying only the destination sizes. For example, an 8×8 head region becomes 8s×8s.
     */
    private fun blit(ctx: class_332, tex: class_2960, dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, rw: Int, rh: Int) {
        // texture สกินขนาด 64x64
        ctx.method_25293(tex, dx, dy, dw, dh, u.toFloat(), v.toFloat(), rw, rh, 64, 64)
    }

    /** วาดสกินแบบแบน: หัว(base+overlay) + ตัว + แขน + ขา ภายในกรอบ (x,y,s) */
    fun draw(ctx: class_332, tex: class_2960, x: Int, y: Int, s: Int, slim: Boolean) {
        // Arm width is 3 or 4 texture pixels, so the figure is aw+8+aw wide. With s=2 and wide
        // arms, the first arm covers 0..8, the body 8..24 and the second arm 24..32. The head and
        // body start at x+aw*s to leave room for the first arm.
        val aw = if (slim) 3 else 4
        // --- หัว ---
        blit(ctx, tex, x + aw * s, y, 8 * s, 8 * s, 8, 8, 8, 8)      // base
        // The overlay is drawn after its base so its opaque pixels cover it. The same
        // base-then-overlay order repeats for every limb below.
        blit(ctx, tex, x + aw * s, y, 8 * s, 8 * s, 40, 8, 8, 8)     // overlay (หมวก/ผม)
        // --- ตัว ---
        blit(ctx, tex, x + aw * s, y + 8 * s, 8 * s, 12 * s, 20, 20, 8, 12)   // เสื้อ
        blit(ctx, tex, x + aw * s, y + 8 * s, 8 * s, 12 * s, 20, 36, 8, 12)   // overlay เสื้อ
        // --- แขน (ซ้าย) ---
        blit(ctx, tex, x, y + 8 * s, aw * s, 12 * s, 44, 20, aw, 12)          // base
        blit(ctx, tex, x, y + 8 * s, aw * s, 12 * s, 44, 36, aw, 12)          // overlay แขนซ้าย
        // --- แขน (ขวา) ---
        blit(ctx, tex, x + (aw + 8) * s, y + 8 * s, aw * s, 12 * s, 36, 52, aw, 12)
        blit(ctx, tex, x + (aw + 8) * s, y + 8 * s, aw * s, 12 * s, 52, 52, aw, 12)
        // --- ขา (ซ้าย) ---
        blit(ctx, tex, x + aw * s, y + 20 * s, 4 * s, 12 * s, 4, 20, 4, 12)   // กางเกง
        blit(ctx, tex, x + aw * s, y + 20 * s, 4 * s, 12 * s, 4, 36, 4, 12)   // overlay ขาซ้าย
        // --- ขา (ขวา) ---
        blit(ctx, tex, x + (aw + 4) * s, y + 20 * s, 4 * s, 12 * s, 20, 52, 4, 12)
        blit(ctx, tex, x + (aw + 4) * s, y + 20 * s, 4 * s, 12 * s, 4, 52, 4, 12)
    }

    // --- โมเดล 3 มิติของสกิน (base + overlay ของหัว/ตัว/แขน/ขา) ---
    /** หนึ่งกล่องใน 64x64 layout (u,v) + ขนาดพิกเซล + เหลื่อม grow (กันซ้อน z-fight) */
    private class Box(val u: Int, val v: Int, val x: Float, val y: Float, val z: Float,
                      val w: Int, val h: Int, val d: Int, val grow: Float)

    /** ชิ้น (head/body/แขนR/แขนL/ขาR/ขาL) + กล่อง base + overlay ที่จุดหมุน (px,py,pz) */
    private class Part(val px: Float, val py: Float, val pz: Float, val base: Box, val over: Box, val isHead: Boolean = false)

    /**
     * Builds six parts in head, body, arm, arm, leg, leg order, with y increasing downward. The
     * head box spans y -8..0 and the body 0..12, and the legs hang from pivot y=12 down to 24, so
     * the model is 32 units tall. Each overlay box has the same geometry as its base, grown by 0.5
     * on the head and 0.25 elsewhere.
     */
    private fun parts(slim: Boolean): List<Part> {
        val aw = if (slim) 3 else 4
        val armY = if (slim) 2.5f else 2.0f      // ไหล่แขน
        /**
         * rArmX keeps the arm's inner edge against the body at x=-4. Wide: pivot -5 plus -3..1
         * gives -8..-4. Slim: -2..1 gives -7..-4. The other arm starts at pivot 5 plus -1, which
         * is x=4.
         */
        val rArmX = if (slim) -2.0f else -3.0f   // แขนขวา (offset ขึ้นกับความกว้างแขน)
        return listOf(
            Part(0f, 0f, 0f, Box(0, 0, -4f, -8f, -4f, 8, 8, 8, 0f),
                Box(32, 0, -4f, -8f, -4f, 8, 8, 8, 0.5f), isHead = true),
            Part(0f, 0f, 0f, Box(16, 16, -4f, 0f, -2f, 8, 12, 4, 0f),
                Box(16, 32, -4f, 0f, -2f, 8, 12, 4, 0.25f)),
            Part(-5f, armY, 0f, Box(40, 16, rArmX, -2f, -2f, aw, 12, 4, 0f),
                Box(40, 32, rArmX, -2f, -2f, aw, 12, 4, 0.25f)),                  // แขนขวา
            Part(5f, armY, 0f, Box(32, 48, -1f, -2f, -2f, aw, 12, 4, 0f),
                Box(48, 48, -1f, -2f, -2f, aw, 12, 4, 0.25f)),                    // แขนซ้าย
            Part(-1.9f, 12f, 0f, Box(0, 16, -2f, 0f, -2f, 4, 12, 4, 0f),
                Box(0, 32, -2f, 0f, -2f, 4, 12, 4, 0.25f)),
            Part(1.9f, 12f, 0f, Box(16, 48, -2f, 0f, -2f, 4, 12, 4, 0f),
                Box(0, 48, -2f, 0f, -2f, 4, 12, 4, 0.25f)),
        )
    }

    /**
     * The lists are built on first use and then reused on every frame.
     */
    private val wideParts: List<Part> by lazy { parts(false) }
    private val slimParts: List<Part> by lazy { parts(true) }

    /**
     * Fraction of the available box that drawLocalFace's face square fills.
     */
    private const val FACE_FILL = 0.8f

    /** วาดโมเดล 3 มิติ สูง height พิกเซล โดยมีจุดกลางที่ (cx,cy) */
    fun draw3D(ctx: class_332, tex: class_2960, cx: Int, cy: Int, height: Int, slim: Boolean,
               yaw: Float, pitch: Float, headYaw: Float = 0f, headPitch: Float = 0f) {
        // The model spans 32 units (-8..24), so k maps it to the requested pixel height. height=64
        // gives k=2.
        val k = height / 32.0f
        val m = ctx.method_51448()
        ctx.method_51452()
        m.method_22903()
        m.method_46416(cx.toFloat(), cy.toFloat(), 150.0f)
        // The third factor is -k, so the depth axis is mirrored relative to x and y.
        m.method_22905(k, k, -k)
        m.method_22907(class_7833.field_40714.rotation(pitch))
        m.method_22907(class_7833.field_40716.rotation(yaw))
        // Shifting by -8 moves the model's vertical extent from -8..24 to -16..16, centring it on
        // cy.
        m.method_46416(0.0f, -8.0f, 0.0f)
        class_308.method_34742()
        val vc = ctx.method_51450().getBuffer(class_1921.method_23580(tex))
        val list = if (slim) slimParts else wideParts
        // รอบแรกวาด base รอบสองวาด overlay
        for (pass in 0 until 2) {
            // The outer two-pass loop emits every base box before any overlay box.
            for (p in list) {
                // Each part pushes its own transform and pops it afterwards, so pivot offsets and
                // head rotation never carry over to the next part.
                m.method_22903()
                m.method_46416(p.px, p.py, p.pz)
                // Only the head gets headYaw/headPitch. They are applied at its pivot (0,0,0), the
                // bottom of the head box, so the head turns about the neck.
                if (p.isHead) {
                    m.method_22907(class_7833.field_40716.rotation(headYaw))
                    m.method_22907(class_7833.field_40714.rotation(headPitch))
                }
                emitBox(m.method_23760(), vc, if (pass == 0) p.base else p.over)
                m.method_22909()
            }
        }
        ctx.method_51452()
        class_308.method_24211()
        // Pops the transform pushed before the model setup, which restores the caller's state.
        m.method_22909()
    }

    /** สร้าง 6 หน้าของกล่องตาม UV layout ของสกิน */
    private fun emitBox(e: class_4587.class_4665, vc: class_4588, b: Box) {
        // grow expands the box on every side. The head overlay is 8+2×0.5 = 9 units wide.
        val x1 = b.x - b.grow
        val y1 = b.y - b.grow
        val z1 = b.z - b.grow
        val x2 = b.x + b.w + b.grow
        val y2 = b.y + b.h + b.grow
        val z2 = b.z + b.d + b.grow
        val v1 = floatArrayOf(x1, y1, z1)
        val v2 = floatArrayOf(x2, y1, z1)
        val v3 = floatArrayOf(x2, y2, z1)
        val v4 = floatArrayOf(x1, y2, z1)
        val v5 = floatArrayOf(x1, y1, z2)
        val v6 = floatArrayOf(x2, y1, z2)
        val v7 = floatArrayOf(x2, y2, z2)
        val v8 = floatArrayOf(x1, y2, z2)
        // These follow the skin's box UV layout. For the head base (u=0,v=0,w=h=d=8): u0..u5 =
        // 0,8,16,24,24,32, vTop=0, vMid=8, vBot=16. The top face takes 8..16 × 0..8, and the side
        // faces sit in the row 8..16.
        val u0 = b.u.toFloat()
        val u1 = (b.u + b.d).toFloat()
        val u2 = (b.u + b.d + b.w).toFloat()
        val u3 = (b.u + b.d + b.w + b.w).toFloat()
        val u4 = (b.u + b.d + b.w + b.d).toFloat()
        val u5 = (b.u + b.d + b.w + b.d + b.w).toFloat()
        val vTop = b.v.toFloat()
        val vMid = (b.v + b.d).toFloat()
        val vBot = (b.v + b.d + b.h).toFloat()
        // Face order is the y1 face (normal -y), y2, x1, z1, x2, z2. The y2 face passes vMid
        // before vTop, so its strip is sampled flipped vertically.
        quad(e, vc, v6, v5, v1, v2, u1, vTop, u2, vMid, 0f, -1f, 0f)
        quad(e, vc, v3, v4, v8, v7, u2, vMid, u3, vTop, 0f, 1f, 0f)
        quad(e, vc, v1, v5, v8, v4, u0, vMid, u1, vBot, -1f, 0f, 0f)
        quad(e, vc, v2, v1, v4, v3, u1, vMid, u2, vBot, 0f, 0f, -1f)
        quad(e, vc, v6, v2, v3, v7, u2, vMid, u4, vBot, 1f, 0f, 0f)
        quad(e, vc, v5, v6, v7, v8, u4, vMid, u5, vBot, 0f, 0f, 1f)
    }

    /**
     * Corners a,b,c,d receive (u2,v1), (u1,v1), (u1,v2), (u2,v2) respectively. The vertex order
     * passed by emitBox therefore decides the texture orientation on each face.
     */
    private fun quad(e: class_4587.class_4665, vc: class_4588, a: FloatArray, b: FloatArray, c: FloatArray, d: FloatArray,
                     u1: Float, v1: Float, u2: Float, v2: Float, nx: Float, ny: Float, nz: Float) {
        vert(e, vc, a, u2, v1, nx, ny, nz)
        vert(e, vc, b, u1, v1, nx, ny, nz)
        vert(e, vc, c, u1, v2, nx, ny, nz)
        vert(e, vc, d, u2, v2, nx, ny, nz)
    }

    /**
     * A colour of -1 sets every channel to 0xFF (white), so the texture is not tinted. Dividing UV
     * by 64 normalises them: u=40 becomes 0.625.
     */
    private fun vert(e: class_4587.class_4665, vc: class_4588, pos: FloatArray, u: Float, v: Float,
                     nx: Float, ny: Float, nz: Float) {
        // สีขาว, UV ปรับเป็น 0..1, แสงเต็ม
        vc.method_56824(e, pos[0], pos[1], pos[2]).method_39415(-1).method_22913(u / 64.0f, v / 64.0f)
            .method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, nx, ny, nz)
    }

    /** วาดเฉพาะส่วนหน้า (face + hat) พอดีกรอบ */
    fun drawFace(ctx: class_332, tex: class_2960, x: Int, y: Int, size: Int) {
        // Both layers come from 8×8 regions and are scaled to size×size. The hat at (40,8) is
        // drawn second so it lies over the face.
        blit(ctx, tex, x, y, size, size, 8, 8, 8, 8)     // face
        blit(ctx, tex, x, y, size, size, 40, 8, 8, 8)    // hat overlay
    }

    /** วาดหน้าสกินตัวเองพอดีกรอบ (boxW x boxH) */
    fun drawLocalFace(ctx: class_332, x: Int, y: Int, boxW: Int, boxH: Int): Boolean {
        val (tex, _) = localSkin()
        val t = tex ?: return false
        // For example, boxW=60 and boxH=40 give min(52,36)=36, and 36×0.8 truncates to 28 (within
        // 12..48). The face then sits at x+16, y+6. When there is no texture the method returns
        // false and draws nothing.
        val side = (minOf(boxW - 8, boxH - 4) * FACE_FILL).toInt().coerceIn(12, 48)
        drawFace(ctx, t, x + (boxW - side) / 2, y + (boxH - side) / 2, side)
        return true
    }

    /** ใช้หน้าสกินตัวเองเมื่อไม่มีรูปกำหนดไว้ และ icon ว่างหรือเป็นหัวผู้เล่น */
    fun useLiveFace(image: String, imageUrl: String, icon: String): Boolean =
        image.isBlank() && imageUrl.isBlank() && (icon.isBlank() || icon == "minecraft:player_head")

}

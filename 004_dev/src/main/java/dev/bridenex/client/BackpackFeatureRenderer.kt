package dev.bridenex.client

import dev.ixvonor.bbmodel.BbAnimRender
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.ixvonor.bbmodel.BbDisplay

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_591
import net.minecraft.class_742

import org.joml.Quaternionf

@Environment(EnvType.CLIENT)
class BackpackFeatureRenderer(ctx: class_3883<class_742, class_591<class_742>>) :
    class_3887<class_742, class_591<class_742>>(ctx) {

    private val texture = class_2960.method_60656("textures/item/paper.png")

    /**
     * 1/16 converts bbmodel pixel units to blocks.
     */
    private val modelScale = 0.0625f
    // Display slot của model dùng làm transform khi đeo trên lưng.
    private val BACK_SLOT = "thirdperson_lefthand"

    // Điểm neo balo trên lưng (đơn vị block, trước khi scale model).
    private var anchorX = 0f
    /**
     * The anchor is in block units. It is applied after the body transform and before the model
     * scale.
     */
    private val anchorY = 0.35f
    private val anchorZ = 0.22f

    override fun method_4199(
        matrices: class_4587,
        vertexConsumers: class_4597,
        light: Int,
        entity: class_742,
        limbAngle: Float,
        limbDistance: Float,
        tickDelta: Float,
        animationProgress: Float,
        headYaw: Float,
        headPitch: Float,
    ) {
        // Invisible players and spectators never show a backpack.
        if (entity.method_5767() || entity.method_7325()) return

        val uuid = entity.method_5667()
        val visual = BackVisualState.get(uuid) ?: return
        // An empty tier counts as having no backpack, even when visible is true.
        if (!visual.visible || visual.tier.isEmpty()) return

        // Chế độ model (.bbmodel) — ưu tiên nếu đã có model baked.
        if (visual.model.isNotEmpty()) {
            // If the model is named but not baked yet, the renderer falls back to the colored box
            // instead of drawing nothing.
            val baked = BbModelStore.bakedFor(visual.model)
            if (baked != null) {
                renderBaked(baked, matrices, vertexConsumers, light)
                return
            }
        }

        // Không có model baked → vẽ hộp balo theo màu.
        val r = ((visual.color shr 16) and 0xFF) / 255f
        val g = ((visual.color shr 8) and 0xFF) / 255f
        val b = (visual.color and 0xFF) / 255f

        matrices.method_22903()
        // Applying the body transform makes the box follow the torso's rotation and movement.
        method_17165().field_3391.method_22703(matrices)

        val px = 1f / 16f
        val w = 8f * px
        val h = 9f * px
        val d = 3f * px
        // The box starts 2.6 px behind the body and is 3 px deep, so its back face sits just off
        // the torso surface.
        val zOff = 2.6f * px

        val buffer = vertexConsumers.getBuffer(class_1921.method_23578(texture))
        drawBox(matrices, buffer, light, -w / 2, 2.5f * px, zOff, w / 2, 2.5f * px + h, zOff + d, r, g, b)
        // The inner strap is 1 px narrower on each side and 0.4 px wider in depth, so it sticks
        // out past both faces of the main box. Its color is darkened to 72%.
        val innerBuffer = vertexConsumers.getBuffer(class_1921.method_23578(texture))
        drawBox(
            matrices, innerBuffer, light,
            -w / 2 + 1f * px, 2.0f * px, zOff - 0.4f * px, w / 2 - 1f * px, 5.0f * px, zOff + d + 0.4f * px,
            r * 0.72f, g * 0.72f, b * 0.72f,
        )

        // This pop must match the earlier push, or every layer drawn after this one inherits the
        // transform.
        matrices.method_22909()
    }

    // Vẽ model gắn vào phần thân, áp display transform của BACK_SLOT rồi
    // căn tâm bbmodel vào điểm neo trên lưng.
    private fun renderBaked(
        baked: BbAnimatedModel,
        matrices: class_4587,
        vertexConsumers: class_4597,
        light: Int,
    ) {
        // Tâm bbmodel (model-space, pre-scale) để pivot xoay/scale quanh tâm.
        val cx = (baked.minX + baked.maxX) / 2f
        // The center is the midpoint of the model's bounds in pre-scale units. For example, minY=0
        // and maxY=16 give cy=8.
        val cy = (baked.minY + baked.maxY) / 2f
        val cz = (baked.minZ + baked.maxZ) / 2f

        // Transform display đã mirror (tx/ry/rz đảo dấu).
        val d = backTransform(baked)

        matrices.method_22903()
        // Neo vào phần thân của model người chơi.
        method_17165().field_3391.method_22703(matrices)
        // The anchor is applied in block units before scaling, so 0.35 means 0.35 blocks.
        matrices.method_22904(anchorX.toDouble(), anchorY.toDouble(), anchorZ.toDouble())
        // Lật X/Y và thu về đơn vị model.
        matrices.method_22905(-modelScale, -modelScale, modelScale)

        // 1) Display transform của slot, ở pre-scale.
        matrices.method_22904(d.tx.toDouble(), d.ty.toDouble(), d.tz.toDouble())
        // The rotation is skipped when all angles are zero. The angles are applied in X, Y, Z
        // order.
        if (d.rx != 0f || d.ry != 0f || d.rz != 0f) {
            matrices.method_22907(
                Quaternionf()
                    .rotationXYZ(Math.toRadians(d.rx.toDouble()).toFloat(),
                        Math.toRadians(d.ry.toDouble()).toFloat(),
                        Math.toRadians(d.rz.toDouble()).toFloat()),
            )
        }
        // The display scale comes before recentering, so the model scales around its own center.
        matrices.method_22905(d.sx, d.sy, d.sz)
        // 2) Căn tâm bbmodel về gốc để xoay/scale quanh tâm.
        matrices.method_22904(-cx.toDouble(), -cy.toDouble(), -cz.toDouble())
        // A null animation draws the model in its static pose.
        BbAnimRender.draw(baked, null, matrices, vertexConsumers, light)
        // This pop must match the earlier push, or the transform leaks into later layers.
        matrices.method_22909()
    }

    // Lấy transform cho balo, đảo tx/ry/rz (gương trái↔phải); Y/Z giữ nguyên.
    private fun backTransform(model: BbAnimatedModel): BbDisplay {
        // If the slot is missing, the default from displayFor is returned without mirroring.
        val d = model.displayFor(BACK_SLOT)
        if (!model.display.containsKey(BACK_SLOT)) return d
        // Flipping tx, ry and rz mirrors the left-hand transform across X.
        return BbDisplay(-d.tx, d.ty, d.tz, d.rx, -d.ry, -d.rz, d.sx, d.sy, d.sz)
    }

    private fun drawBox(
        matrices: class_4587,
        vc: class_4588,
        light: Int,
        x1: Float, y1: Float, z1: Float,
        x2: Float, y2: Float, z2: Float,
        r: Float, g: Float, b: Float,
    ) {
        // The six faces are bottom-front, back, left, right, bottom, top. Each lists 4 corners
        // with an outward normal, and the winding order decides which side of each face shows.
        quad(matrices, vc, light, r, g, b, floatArrayOf(x2, y1, z1, x1, y1, z1, x1, y2, z1, x2, y2, z1), 0f, 0f, -1f)
        quad(matrices, vc, light, r, g, b, floatArrayOf(x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2), 0f, 0f, 1f)
        quad(matrices, vc, light, r, g, b, floatArrayOf(x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1), -1f, 0f, 0f)
        quad(matrices, vc, light, r, g, b, floatArrayOf(x2, y1, z2, x2, y1, z1, x2, y2, z1, x2, y2, z2), 1f, 0f, 0f)
        quad(matrices, vc, light, r, g, b, floatArrayOf(x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2), 0f, -1f, 0f)
        quad(matrices, vc, light, r, g, b, floatArrayOf(x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1), 0f, 1f, 0f)
    }

    private fun quad(
        matrices: class_4587,
        vc: class_4588,
        light: Int,
        r: Float, g: Float, b: Float,
        p: FloatArray,
        nx: Float, ny: Float, nz: Float,
    ) {
        val entry = matrices.method_23760()
        // Every face samples the same middle 0.3–0.7 area of the texture, and the vertex color
        // tints it.
        val us = floatArrayOf(0.3f, 0.7f, 0.7f, 0.3f)
        val vs = floatArrayOf(0.7f, 0.7f, 0.3f, 0.3f)
        for (i in 0..3) {
            vc.method_22918(entry.method_23761(), p[i * 3], p[i * 3 + 1], p[i * 3 + 2])
                .method_22915(r, g, b, 1f)
                .method_22913(us[i], vs[i])
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entry, nx, ny, nz)
        }
    }
}

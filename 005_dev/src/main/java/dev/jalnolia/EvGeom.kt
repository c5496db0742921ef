/*
 * Maps points between world space and a model's rotated local frame, and tests whether a movement
 * segment passes through a rectangular gate in that frame. gateOf builds the gate either from a
 * manual size or from pixel bounding boxes scaled into blocks. Callers convert both segment ends
 * with toLocal using one origin and one set of angles, then hand them to cross, which reports a
 * front or back pass; toWorld maps local points back out.
 */
package dev.jalnolia

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * 事件系统几何：世界坐标与模型局部坐标的双向变换 + 线段穿门判定 + 门尺寸推算。
 */
object EvGeom {
    // 每格像素数：scale / PX 把像素尺寸换算成格。
    const val PX = 16.0

    /** 门矩形：局部中心坐标 + 半宽/半高（格）。 */
    class Gate(
        val centerX: Double, val centerY: Double, val centerZ: Double,
        val halfW: Double, val halfH: Double,
    ) {
        /**
         * A gate whose half-width or half-height is at or below 1e-4 blocks is unusable, and that
         * includes the all-zero fallback gates from gateOf.
         */
        val usable: Boolean get() = halfW > 1e-4 && halfH > 1e-4
        val width get() = halfW * 2
        val height get() = halfH * 2
    }

    /**
     * 按类型求门局部 gate。
     * box：模型 AABB（像素），[x1,y1,z1,x2,y2,z2]。
     * gateBox：门 AABB（像素）；MODEL 模式下为空则退回 box。
     * inset：按比例收缩宽高。scale：缩放（像素，内部除以 PX）。manualW/H：MANUAL 宽高（格）。
     */
    fun gateOf(
        mode: String,
        box: DoubleArray?,
        gateBox: DoubleArray?,
        inset: Double,
        scale: Double,
        manualW: Double,
        manualH: Double,
    ): Gate {
        // Pixels are multiplied by scale / 16; with scale 1, box [0,0,0,16,32,4] and shrink 0.1
        // give centre (0.5, 1.0) and half-sizes 8*0.0625*0.9 = 0.45 and 16*0.0625*0.9 = 0.9.
        val s = scale / PX

        /** 像素 AABB → gate（格）。useZ 为 false 时中心 Z 归 0。 */
        fun fromBox(b: DoubleArray, shrink: Double, useZ: Boolean): Gate {
            val cx = (b[0] + b[3]) / 2 * s
            val cy = (b[1] + b[4]) / 2 * s
            val cz = if (useZ) (b[2] + b[5]) / 2 * s else 0.0
            val hw = (b[3] - b[0]) / 2 * s * (1.0 - shrink)
            val hh = (b[4] - b[1]) / 2 * s * (1.0 - shrink)
            // A shrink above 1 would give negative half-sizes, and clamping them to 0 makes the
            // gate unusable instead.
            return Gate(cx, cy, cz, hw.coerceAtLeast(0.0), hh.coerceAtLeast(0.0))
        }

        return when (mode) {
            "MANUAL" -> Gate(0.0, 0.0, 0.0, manualW / 2, manualH / 2)
            "MODEL" -> {
                // An explicit gate box keeps its own Z centre and gets no inset; without one,
                // MODEL falls back to the model box as AUTO does, and an array with fewer than six
                // values counts as missing.
                val g = gateBox?.takeIf { it.size >= 6 }
                if (g != null) fromBox(g, 0.0, useZ = true)
                else box?.takeIf { it.size >= 6 }?.let { fromBox(it, inset, useZ = false) }
                    ?: Gate(0.0, 0.0, 0.0, 0.0, 0.0)
            }
            // AUTO / 默认：模型 XY 包围按 inset 收缩
            else -> box?.takeIf { it.size >= 6 }?.let { fromBox(it, inset, useZ = false) }
                ?: Gate(0.0, 0.0, 0.0, 0.0, 0.0)
        }
    }

    /** 推荐门尺寸（格）：有 gateBox 时按 MODEL，否则按 AUTO。 */
    fun suggestedSize(
        box: DoubleArray?,
        gateBox: DoubleArray?,
        inset: Double,
        scale: Double,
    ): Pair<Double, Double> = gateOf(if (gateBox != null) "MODEL" else "AUTO", box, gateBox, inset, scale, 0.0, 0.0).let { it.width to it.height }

    /** 世界点 → 以 (rx, ry, rz) 为原点、按 yaw/pitch/roll 旋转后的局部坐标。 */
    fun toLocal(
        px: Double, py: Double, pz: Double,
        rx: Double, ry: Double, rz: Double,
        yaw: Double, pitch: Double, roll: Double,
        out: DoubleArray,
    ) {
        var x = px - rx; var y = py - ry; var z = pz - rz
        // 绕 Y 逆旋转 -(180 - yaw)
        var a = Math.toRadians(-(180.0 - yaw))
        // At yaw 180 with pitch and roll 0, every step is a zero rotation and the result is just
        // the offset from (rx, ry, rz).
        var c = cos(a); var s = sin(a)
        val nx = c * x + s * z; val nz = -s * x + c * z
        x = nx; z = nz
        // 绕 X 逆旋转 -pitch
        a = Math.toRadians(-pitch)
        c = cos(a); s = sin(a)
        val ny = c * y - s * z; val nz2 = s * y + c * z
        y = ny; z = nz2
        // 绕 Z 逆旋转 -roll
        a = Math.toRadians(-roll)
        c = cos(a); s = sin(a)
        val nx2 = c * x - s * y; val ny2 = s * x + c * y
        x = nx2; y = ny2
        out[0] = x; out[1] = y; out[2] = z
    }

    /** 局部坐标 → 世界（toLocal 的逆，正向旋转顺序）。 */
    fun toWorld(
        lx: Double, ly: Double, lz: Double,
        rx: Double, ry: Double, rz: Double,
        yaw: Double, pitch: Double, roll: Double,
        out: DoubleArray,
    ) {
        // Applies roll, then pitch, then yaw with the opposite angle signs and adds the origin
        // last, so passing toLocal's output back here with the same origin and angles returns the
        // first point.
        var x = lx; var y = ly; var z = lz
        var a = Math.toRadians(roll)
        var c = cos(a); var s = sin(a)
        val nx = c * x - s * y; val ny = s * x + c * y
        x = nx; y = ny
        a = Math.toRadians(pitch)
        c = cos(a); s = sin(a)
        val ny2 = c * y - s * z; val nz2 = s * y + c * z
        y = ny2; z = nz2
        a = Math.toRadians(180.0 - yaw)
        c = cos(a); s = sin(a)
        val nx2 = c * x + s * z; val nz = -s * x + c * z
        x = nx2; z = nz
        out[0] = x + rx; out[1] = y + ry; out[2] = z + rz
    }

    const val CROSS_NONE = 0
    const val CROSS_FORWARD = 1   // 正面穿越（gz: 负→非负）
    const val CROSS_BACKWARD = 2  // 反面返回（gz: 非负→负）

    /** 线段 ab 是否穿过门（gate.centerZ 平面，局部坐标 格）。gz<0 为正面。 */
    fun cross(a: DoubleArray, b: DoubleArray, gate: Gate): Int {
        if (!gate.usable) return CROSS_NONE
        val gza = a[2] - gate.centerZ
        val gzb = b[2] - gate.centerZ
        // When both ends are on the same side of the gate plane, nothing crosses; a point lying
        // exactly on the plane counts as the non-negative (back) side.
        if (gza < 0.0 && gzb < 0.0) return CROSS_NONE
        if (gza >= 0.0 && gzb >= 0.0) return CROSS_NONE
        val denom = gzb - gza
        if (denom == 0.0) return CROSS_NONE
        // t marks where the segment meets the plane: a[2] = -1 and b[2] = 3 with centerZ 0 give t
        // = 1/4, so the hit X and Y are taken a quarter of the way from a to b.
        val t = (-gza / denom).coerceIn(0.0, 1.0)
        val hx = a[0] + (b[0] - a[0]) * t - gate.centerX
        val hy = a[1] + (b[1] - a[1]) * t - gate.centerY
        // A hit exactly on the gate edge still counts as inside.
        if (abs(hx) > gate.halfW || abs(hy) > gate.halfH) return CROSS_NONE
        return if (gza < 0.0) CROSS_FORWARD else CROSS_BACKWARD
    }
}

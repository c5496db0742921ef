package dev.midarex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_4588

/**
 * Draws nothing: keeps the bounds of the vertex positions it is given, so a model can be measured
 * by rendering it once.
 */
@Environment(EnvType.CLIENT)
class MeasuringVertexConsumer : class_4588() {
    /**
     * Bounds start at ±infinity, so the first vertex sets them and max < min means nothing was
     * drawn.
     */
    private var minX = Float.POSITIVE_INFINITY; private var maxX = Float.NEGATIVE_INFINITY
    private var minY = Float.POSITIVE_INFINITY; private var maxY = Float.NEGATIVE_INFINITY
    private var minZ = Float.POSITIVE_INFINITY; private var maxZ = Float.NEGATIVE_INFINITY

    /**
     * Only positions count. Example: X from -1 to 1 and Z from 0 to 3 give width 3.
     */
    override fun method_22912(x: Float, y: Float, z: Float): class_4588 {
        minX = minOf(minX, x); maxX = maxOf(maxX, x)
        minY = minOf(minY, y); maxY = maxOf(maxY, y)
        minZ = minOf(minZ, z); maxZ = maxOf(maxZ, z)
        // Returns itself so chained vertex calls keep working.
        return this
    }

    /** Vertical extent; 0 when nothing was drawn. */
    fun height(): Float = if (maxY < minY) 0f else maxY - minY

    /** The larger horizontal extent (X or Z); 0 when nothing was drawn. */
    fun width(): Float = if (maxX < minX) 0f else maxOf(maxX - minX, maxZ - minZ)
}

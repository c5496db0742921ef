/*
 * Carries one entity's scan result from server to client on channel lorvovia:info, and hidden()
 * builds the variant with show set to false. The codec writes all thirteen fields in constructor
 * order, and the reader rebuilds the object by position in that same order, so a new field must go
 * in at the same place in both lambdas.
 */
package dev.lorvovia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → client: das Scan-Ergebnis für eine Entity (bzw. "verdeckt", siehe [hidden]).
 */
data class ScanInfoPayload(
    val entityId: Int,
    val show: Boolean,
    val nameKey: String,
    val nameFallback: String,
    val level: Int,
    val typeText: String,
    val typeColor: Int,
    val gender: String,
    val catchChance: Float,
    val baseCatchRate: Int,
    val dexState: Int,
    val exact: Boolean,
    val alpha: Boolean = false,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ScanInfoPayload> = ID

    companion object {
        val ID = class_8710.class_9154<ScanInfoPayload>(class_2960.method_60655("lorvovia", "info"))

        /**
         * Only the entity id is kept here: show is false, strings are empty, color is 0xFFFFFF,
         * catch chance is -1, and exact is true.
         */
        fun hidden(entityId: Int) = ScanInfoPayload(entityId, false, "", "", 0, "", 0xFFFFFF, "", -1f, 0, 0, true, false)

        val CODEC: class_9139<class_2540, ScanInfoPayload> = class_9139.method_56438(
            { v, b ->
                b.method_10804(v.entityId); b.method_52964(v.show)
                // Each string has its own bound (256, 128, 8), and the reader passes the same
                // number for each one.
                b.method_10788(v.nameKey, 256); b.method_10788(v.nameFallback, 256)
                b.method_10804(v.level); b.method_10788(v.typeText, 128)
                b.method_53002(v.typeColor); b.method_10788(v.gender, 8)
                b.method_52941(v.catchChance); b.method_10804(v.baseCatchRate)
                // dexState is read back with readByte().toInt(), so only values in -128..127
                // arrive unchanged. alpha is the last field written and the last one read.
                b.method_52997(v.dexState); b.method_52964(v.exact); b.method_52964(v.alpha)
            },
            { b ->
                ScanInfoPayload(
                    b.method_10816(), b.readBoolean(),
                    b.method_10800(256), b.method_10800(256),
                    b.method_10816(), b.method_10800(128),
                    b.readInt(), b.method_10800(8),
                    b.readFloat(), b.method_10816(),
                    b.readByte().toInt(), b.readBoolean(), b.readBoolean(),
                )
            },
        )

        fun register() = PayloadTypeRegistry.playS2C().register(ID, CODEC)
    }
}

/*
 * Sends a world name and three integer coordinates from the client to the server. The companion
 * pairs an ID in the "midarex" namespace with a codec, and register() adds the pair to Fabric's
 * client-to-server registry.
 */
package dev.midarex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class BannerRollClickPayload(
    val world: String,
    val x: Int,
    val y: Int,
    val z: Int
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<BannerRollClickPayload> =
            class_8710.class_9154(class_2960.method_60655("midarex", "roll_click"))
        val CODEC: class_9139<class_2540, BannerRollClickPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10814(p.world)
                buf.method_10804(p.x)
                buf.method_10804(p.y)
                buf.method_10804(p.z)
            },
            { buf ->
                BannerRollClickPayload(buf.method_19772(), buf.method_10816(), buf.method_10816(), buf.method_10816())
            }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<BannerRollClickPayload> = ID
}

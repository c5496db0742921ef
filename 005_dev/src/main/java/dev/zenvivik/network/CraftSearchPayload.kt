/*
 * Client-to-server search request in the zenvivik namespace, made of four strings and two ints,
 * and register() adds it to the C2S play registry. The codec's writer and reader walk the fields
 * in declared order: kind, query, filterType, filterStatus, page, token. The buffer carries no
 * field names, so any added or reordered field must change both lambdas in the same way.
 */
package dev.zenvivik.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CraftSearchPayload(
    val kind: String,
    val query: String,
    val filterType: String,
    val filterStatus: String,
    val page: Int,
    val token: Int,
) : class_8710 {
    override fun method_56479() = ID

    companion object {
        val ID = class_8710.class_9154<CraftSearchPayload>(
            class_2960.method_60655("zenvivik", "search")
        )

        val CODEC = class_9139.method_56438<class_2540, CraftSearchPayload>(
            { value, buf ->
                buf.method_10814(value.kind)
                buf.method_10814(value.query)
                buf.method_10814(value.filterType)
                buf.method_10814(value.filterStatus)
                // The two ints use their own write call, paired with the method_10816 reads below,
                // so changing either side alone breaks decoding.
                buf.method_10804(value.page)
                buf.method_10804(value.token)
            },
            { buf ->
                CraftSearchPayload(
                    kind = buf.method_19772(),
                    query = buf.method_19772(),
                    filterType = buf.method_19772(),
                    filterStatus = buf.method_19772(),
                    page = buf.method_10816(),
                    token = buf.method_10816(),
                )
            },
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}

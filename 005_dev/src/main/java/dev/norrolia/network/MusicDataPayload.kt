package dev.norrolia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Largest JSON string a music payload carries. */
const val MUSIC_MAX_STR = 1 shl 20

/**
 * S2C — music data as JSON. kind: "music" (MusicAdminData: the playlists and songs everyone plays),
 * "admin" (MusicAdminData, opens the admin screen), "popup" (opens the music opt-in popup).
 */
data class MusicDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MusicDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<MusicDataPayload> = class_8710.class_9154(class_2960.method_60655("norrolia", "data"))
        /**
         * json is capped at MUSIC_MAX_STR, 1 shl 20 = 1,048,576, the same figure the boss payloads
         * write literally. kind uses the plain string call.
         */
        val CODEC: class_9139<class_2540, MusicDataPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.kind); b.method_10788(p.json, MUSIC_MAX_STR) },
            { b -> MusicDataPayload(b.method_19772(), b.method_10800(MUSIC_MAX_STR)) }
        )

        fun register() {
            // Server to client only.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}

package dev.norrolia.client

import com.cobblemon.mod.common.client.CobblemonClient
import dev.norrolia.config.MusicAdminData
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1113
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * Plays the server's music: with music on, the playlist of the context (a forced one from an event,
 * else "battle" in a battle, else the world's dimension key), in order or shuffled, each song once it
 * is cached (one that fails to download gives way to the next); an admin's preview plays over it, whatever the choice.
 */
@Environment(EnvType.CLIENT)
object MusicController {
    /**
     * With STREAMER nothing plays except an admin preview, because update finds no key.
     */
    enum class Choice { MUSIC_ON, STREAMER }

    /** A cached song the sound manager plays. */
    private class Track(val hash: String, val key: String, private val volume: Float) : class_1113 {
        /**
         * Resource id norrolia:music/<hash>.
         */
        override fun method_4775(): class_2960 = class_2960.method_60655("norrolia", "music/$hash")
        override fun method_4781(): Float = volume
    }

    private const val PREVIEW = "preview"

    /** The server's playlists and songs. */
    var data = MusicAdminData()
    private var forced: String? = null
    private var previewing: String? = null
    private var current: Track? = null
    private var pending: Pair<String, String>? = null   // context key and song waiting for its download
    /**
     * Context key maps to its next position for in-order playback.
     */
    private val nextIndex = HashMap<String, Int>()

    fun setChoice(c: Choice) { MusicSettings.setChoice(c); update() }
    fun setForced(id: String?) { forced = id; update() }
    fun isPreviewing(hash: String): Boolean = previewing == hash

    fun togglePreview(hash: String) {
        previewing = if (previewing == hash) null else hash
        update()
    }

    private fun context(): String? {
        // A forced playlist wins over battle and dimension.
        forced?.let { return it }
        if (CobblemonClient.INSTANCE.battle != null) return "battle"
        return class_310.method_1551().field_1687?.method_27983()?.method_29177()?.toString()
    }

    /** Keeps the right song playing; runs each client tick and after each change. */
    fun update() {
        val sounds = class_310.method_1551().method_1483()
        // A preview beats everything. With a null or STREAMER choice there is no key, so it stays
        // silent.
        val key = if (previewing != null) PREVIEW else if (MusicSettings.choice == Choice.MUSIC_ON) context() else null
        val songs = if (key == PREVIEW) listOfNotNull(previewing) else key?.let { data.config.playlist(it)?.songs }.orEmpty()
        val cur = current
        // Keeps the track while its context is unchanged, its song is still listed, and it is
        // still playing. Otherwise it is stopped and a song is chosen again.
        if (cur != null && cur.key == key && cur.hash in songs && sounds.method_4877(cur)) return
        if (cur != null) { sounds.method_4870(cur); current = null }
        if (key == null || songs.isEmpty()) { pending = null; return }
        // Keeps waiting on the pending song of the same context unless it has failed. A failed
        // song falls through to pick, so the next one plays.
        val hash = pending?.takeIf { it.first == key && it.second in songs && !MusicDownloader.hasFailed(it.second) }?.second
            ?: pick(key, songs)
        // Not cached yet: requests it and returns silent. A later tick plays it once the file
        // exists, and request ignores repeats while it runs.
        if (!MusicDownloader.isCached(hash)) { pending = key to hash; MusicDownloader.request(hash); return }
        pending = null
        // A preview plays at full volume; a playlist without a volume uses 1.0.
        val volume = if (key == PREVIEW) 1.0 else data.config.playlist(key)?.volume ?: 1.0
        current = Track(hash, key, volume.toFloat()).also { sounds.method_4873(it) }
    }

    private fun pick(key: String, songs: List<String>): String {
        // Shuffle draws at random, so the same song can come twice in a row.
        if (key != PREVIEW && data.config.playlist(key)?.shuffle == true) return songs.random()
        // The modulo keeps the index valid after the list shrinks. For example, a stored 5 with 3
        // songs gives 2.
        val i = (nextIndex[key] ?: 0) % songs.size
        nextIndex[key] = i + 1
        return songs[i]
    }

    /** Leaving the server stops the music and forgets its data. */
    fun clear() {
        current?.let { class_310.method_1551().method_1483().method_4870(it) }
        current = null; pending = null; forced = null; previewing = null
        nextIndex.clear(); data = MusicAdminData()
    }
}

/*
 * Admin screen that lists music playlists as one button per topic, each with its song count from
 * the MusicAdminData it holds. The topic list is rebuilt on every render and click: "battle"
 * first, then the config's dimension keys plus the current world's dimension, sorted and
 * de-duplicated. A left click maps the pointer's y to a row and opens MusicPlaylistScreen for that
 * key. saveToServer sends the whole config as a "save" action. data is public and mutable, so
 * fresh admin data can replace it while the screen is open.
 */
package dev.norrolia.client

import com.google.gson.Gson
import dev.melrito.client.GameUi
import dev.norrolia.config.MusicAdminData
import dev.norrolia.network.MusicActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Music admin: one row a playlist (battle, then each dimension key, with the world's own dimension
 * among them); a click opens its [MusicPlaylistScreen], whose Save sends the config back here.
 */
@Environment(EnvType.CLIENT)
class MusicAdminScreen(var data: MusicAdminData) : class_437(class_2561.method_43470("Music")) {
    private val pw = 260
    private val rowH = 20
    /**
     * px is a getter, so the centred x is recomputed from the current width on each use.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py = 30

    private fun topics(): List<String> {
        val here = class_310.method_1551().field_1687?.method_27983()?.method_29177()?.toString()
        // distinct keeps the current dimension from appearing twice when the config already has a
        // playlist for it.
        return listOf("battle") + (data.config.dimensionPlaylists.keys + listOfNotNull(here)).sorted().distinct()
    }

    private fun label(key: String) = if (key == "battle") "Battle" else key

    fun saveToServer() {
        ClientPlayNetworking.send(MusicActionPayload("save", Gson().toJson(data.config)))
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, pt: Float) {
        method_25420(g, mouseX, mouseY, pt)
        val list = topics()
        // Panel height grows with the list. Three topics give 34 + 3 * 24 = 106 px.
        GameUi.panel(g, px, py, pw, 34 + list.size * (rowH + 4))
        GameUi.title(g, field_22793, "♪ MUSIC", px + pw / 2, py + 8)
        list.forEachIndexed { i, key ->
            val songs = data.config.playlist(key)?.songs?.size ?: 0
            GameUi.button(g, field_22793, px + 10, py + 28 + i * (rowH + 4), pw - 20, rowH,
                "${label(key)} ($songs)", GameUi.Style.SECONDARY, mouseX, mouseY)
        }
        super.method_25394(g, mouseX, mouseY, pt)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && mouseX >= px + 10 && mouseX < px + pw - 10) {
            // Rows start 28 px below py and step 24 px. A pointer at py + 60 gives (60 - 28) / 24,
            // which truncates to index 1.
            val i = ((mouseY - py - 28) / (rowH + 4)).toInt()
            val key = topics().getOrNull(i)
            // The top check rejects points just above the first row, where truncation would still
            // give index 0. The bottom check rejects the 4 px gap under each 20 px button.
            if (mouseY >= py + 28 && key != null && mouseY < py + 28 + i * (rowH + 4) + rowH) {
                class_310.method_1551().method_1507(MusicPlaylistScreen(this, key, label(key))); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25421() = false
}

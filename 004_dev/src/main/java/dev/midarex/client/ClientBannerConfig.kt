/*
 * Holds the client's copy of the banner config and pity rows, filled from server JSON and sent
 * back as JSON on save. Each parser falls back to a default or empty value on malformed or null
 * input instead of throwing.
 */
package dev.midarex.client

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dev.midarex.config.BannerConfig
import dev.midarex.network.BannerConfigSavePayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
object ClientBannerConfig {
    private val gson = Gson()
    var config: BannerConfig = BannerConfig()
    var pity: List<PityRow> = emptyList()

    /**
     * A failed parse replaces any earlier config with a fresh BannerConfig, not the previous one.
     */
    fun load(json: String) {
        config = try {
            gson.fromJson(json, BannerConfig::class.java) ?: BannerConfig()
        } catch (e: Exception) {
            BannerConfig()
        }
    }

    fun loadMenuData(pityJson: String) {
        pity = try {
            gson.fromJson(pityJson, object : TypeToken<List<PityRow>>() {}.type) ?: emptyList()
        } catch (e: Exception) { emptyList() }
    }

    /** Parse a history page JSON sent by the server. */
    fun parseHistory(json: String): List<HistoryEntry> = try {
        gson.fromJson(json, object : TypeToken<List<HistoryEntry>>() {}.type) ?: emptyList()
    } catch (e: Exception) { emptyList() }

    /**
     * This serializes whatever config holds at call time, so edits must be made to it before
     * calling.
     */
    fun sendSave() {
        ClientPlayNetworking.send(BannerConfigSavePayload(gson.toJson(config)))
    }
}

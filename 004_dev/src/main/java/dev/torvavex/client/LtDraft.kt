/*
 * Holds an editable snapshot of the client config that screens change in place and then send back.
 * reload copies every scalar field from LtClientState and rebuilds each tier with its own mutable
 * excluded set. Screens then mutate these fields and the Tier objects directly. save serialises
 * the current values with toJson into a root object whose "config" key holds them, and sends it as
 * "admin_config". Until reload runs, the fields hold the defaults below and the tier list is
 * empty.
 */
package dev.torvavex.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Client-side editable copy of the config held in [LtClientState]. Saving
 *  serialises it back as an `admin_config` JSON payload. */
@Environment(EnvType.CLIENT)
object LtDraft {

    /**
     * id becomes the JSON key for the tier in toJson; display and species are never serialised and
     * are only read for showing and filtering.
     */
    class Tier(
        val id: String,
        val display: String,
        var weight: Double,
        var level: Int,
        var minPerfectIv: Int,
        var shinyPercent: Double,
        var alphaPercent: Double,
        var alwaysAlpha: Boolean,
        var banAsInput: Boolean,
        val excluded: MutableSet<String>,
        val species: List<LtSpecies>,
    )

    /**
     * These initial values are placeholders that reload overwrites before any editing.
     */
    var price = 0.0
    var defaultModel = ""
    var renderDistance = 64; var animDistance = 32; var maxRendered = 16
    var modelScale = 1.0; var pokemon1Scale = 1.0; var pokemon2Scale = 1.0
    var pokemon3Scale = 1.0; var ballScale = 1.0
    var useRange = 6.0; var idleTimeoutSeconds = 180
    var skipRiskConfirm = false
    var announceOff = false; var webhookOff = false
    var announceFormat = ""
    var tiers: List<Tier> = emptyList()

    fun reload() {
        price = LtClientState.price; defaultModel = LtClientState.defaultModel
        renderDistance = LtClientState.renderDistance; animDistance = LtClientState.animDistance
        maxRendered = LtClientState.maxRendered; modelScale = LtClientState.modelScale
        pokemon1Scale = LtClientState.pokemon1Scale; pokemon2Scale = LtClientState.pokemon2Scale
        pokemon3Scale = LtClientState.pokemon3Scale; ballScale = LtClientState.ballScale
        useRange = LtClientState.useRange; idleTimeoutSeconds = LtClientState.idleTimeoutSeconds
        skipRiskConfirm = LtClientState.skipRiskConfirm
        announceOff = LtClientState.announceOff; webhookOff = LtClientState.webhookOff
        announceFormat = LtClientState.announceFormat
        // excluded is copied with toMutableSet, so toggling a species changes only the draft until
        // save; species is handed over as the same list object.
        tiers = LtClientState.tiers.map { t ->
            Tier(t.id, t.display, t.weight, t.level, t.minPerfectIv, t.shinyPercent,
                t.alphaPercent, t.alwaysAlpha, t.banAsInput, t.excluded.toMutableSet(), t.species)
        }
    }

    /**
     * Zero and negative weights are left out of the total. Example: weights 3, 1, 0 give total 4,
     * so the weight-3 tier shows 75.0 and the weight-0 tier shows 0.0.
     */
    fun percentOf(t: Tier): Double {
        val total = tiers.filter { it.weight > 0 }.sumOf { it.weight }
        if (total <= 0 || t.weight <= 0) return 0.0
        return t.weight / total * 100
    }

    fun toJson(): String {
        val cfg = JsonObject()
        cfg.addProperty("price", price)
        cfg.addProperty("defaultModel", defaultModel)
        cfg.addProperty("renderDistance", renderDistance)
        cfg.addProperty("animDistance", animDistance)
        cfg.addProperty("maxRendered", maxRendered)
        cfg.addProperty("modelScale", modelScale)
        cfg.addProperty("pokemon1Scale", pokemon1Scale)
        cfg.addProperty("pokemon2Scale", pokemon2Scale)
        cfg.addProperty("pokemon3Scale", pokemon3Scale)
        cfg.addProperty("ballScale", ballScale)
        cfg.addProperty("useRange", useRange)
        cfg.addProperty("idleTimeoutSeconds", idleTimeoutSeconds)
        cfg.addProperty("skipRiskConfirm", skipRiskConfirm)
        cfg.addProperty("announceOff", announceOff)
        cfg.addProperty("webhookOff", webhookOff)
        cfg.addProperty("announceFormat", announceFormat)
        // Tiers become an object keyed by id rather than an array, so a later tier with a repeated
        // id replaces the earlier entry.
        val tiersObj = JsonObject()
        for (t in tiers) {
            val o = JsonObject()
            o.addProperty("weight", t.weight)
            o.addProperty("level", t.level)
            o.addProperty("minPerfectIv", t.minPerfectIv)
            o.addProperty("shinyPercent", t.shinyPercent)
            o.addProperty("alphaPercent", t.alphaPercent)
            o.addProperty("alwaysAlpha", t.alwaysAlpha)
            o.addProperty("banAsInput", t.banAsInput)
            // Array order follows the set's iteration order.
            val exc = JsonArray(); t.excluded.forEach { exc.add(it) }
            o.add("excluded", exc)
            tiersObj.add(t.id, o)
        }
        cfg.add("tiers", tiersObj)
        val root = JsonObject(); root.add("config", cfg)
        return root.toString()
    }

    /**
     * Sends the whole draft in one payload; the draft itself is left as is after sending.
     */
    fun save() {
        LtClientState.send("admin_config", toJson())
    }
}

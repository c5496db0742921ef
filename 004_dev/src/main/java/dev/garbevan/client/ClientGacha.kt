package dev.garbevan.client

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.garbevan.config.GachaConfig
import dev.garbevan.network.GachaConfigSavePayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/** Client-side mirror of what the server pushed down + per-player reward state. */
@Environment(EnvType.CLIENT)
object ClientGacha {
    private val gson: Gson = Gson()

    var config: GachaConfig = GachaConfig()
    var species: List<String> = emptyList()
    var positions: List<GachaPos> = emptyList()

    /** Active rewards keyed by gachaId. */
    val activeRewards: HashMap<String, ActiveReward> = HashMap()

    /** Admin: when true, the next right-click on a block designates a gacha. */
    @Volatile var designateMode: Boolean = false

    private var boostReplyFor: String? = null
    private var boostReplyUntil: Long = 0

    fun loadConfig(json: String) {
        // A null parse result (blank input) and any malformed JSON both fall back to a default
        // config, so the screens never see a null config.
        config = try { gson.fromJson(json, GachaConfig::class.java) ?: GachaConfig() } catch (e: Exception) { GachaConfig() }
    }

    fun loadSpecies(json: String) {
        species = try { gson.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type) ?: emptyList() } catch (e: Exception) { emptyList() }
    }

    fun loadPositions(json: String) {
        positions = try { gson.fromJson<List<GachaPos>>(json, object : TypeToken<List<GachaPos>>() {}.type) ?: emptyList() } catch (e: Exception) { emptyList() }
    }

    /** Parse an odds list; malformed input yields an empty list. */
    fun parseOdds(json: String): List<OddsRow> {
        return try { gson.fromJson<List<OddsRow>>(json, object : TypeToken<List<OddsRow>>() {}.type) ?: emptyList() }
        catch (e: Exception) { emptyList() }
    }

    fun parseHistory(json: String): List<HistoryRow> {
        return try { gson.fromJson<List<HistoryRow>>(json, object : TypeToken<List<HistoryRow>>() {}.type) ?: emptyList() }
        catch (e: Exception) { emptyList() }
    }

    /** Expect a boost-spend reply for this gacha within the next 5 seconds. */
    fun expectBoostReply(gachaId: String) {
        boostReplyFor = gachaId
        // The window is 5000 ms from now; a reply arriving after that is treated as a normal odds
        // reply, not a boost one.
        boostReplyUntil = System.currentTimeMillis() + 5000
    }

    /** Drop any pending expectation. */
    fun clearBoostReply() { boostReplyFor = null }

    /** Consume an expectation: returns true if this reply was boost-initiated. */
    fun swallowBoostReply(gachaId: String): Boolean {
        // The gacha id and the deadline must both match; any other reply for another gacha still
        // counts as unexpected.
        val hit = boostReplyFor == gachaId && System.currentTimeMillis() < boostReplyUntil
        // The expectation is cleared on every call, hit or miss, so one pending boost can swallow
        // at most one reply.
        boostReplyFor = null
        return hit
    }

    /**
     * Returns the first match, so if two positions share an id only the earlier one is used.
     */
    fun posFor(id: String): GachaPos? = positions.firstOrNull { it.id == id }

    /**
     * Sends the whole current config as JSON, so any local edits to config are included in the
     * save.
     */
    fun sendSave() {
        val payload = GachaConfigSavePayload(gson.toJson(config))
        ClientPlayNetworking.send(payload)
    }
}

package dev.melrito.itemspack.client

import com.google.gson.Gson

import dev.melrito.itemspack.Pack
import dev.melrito.mail.CurrencyInfo

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** The packs and currencies of the last manager sync (PackListPayload). */
@Environment(EnvType.CLIENT)
object PackClientState {

    private val gson = Gson()

    var packs: List<Pack> = emptyList(); private set
    var currencies: List<CurrencyInfo> = emptyList(); private set
    var isOp: Boolean = false; private set

    /**
     * First pack with that id; null if there is none or before any sync.
     */
    fun pack(id: String): Pack? = packs.firstOrNull { it.id == id }

    /** A list that does not parse is left empty. */
    fun updateManager(packsJson: String, currenciesJson: String, isOp: Boolean) {
        // Each list parses on its own, so a bad pack list leaves the currencies intact. A JSON
        // null also ends up empty, because toList() throws inside runCatching.
        packs = runCatching { gson.fromJson(packsJson, Array<Pack>::class.java).toList() }.getOrDefault(emptyList())
        currencies = runCatching { gson.fromJson(currenciesJson, Array<CurrencyInfo>::class.java).toList() }.getOrDefault(emptyList())
        this.isOp = isOp
    }

    /** Null when [json] is not a pack. */
    fun parsePack(json: String): Pack? = runCatching { gson.fromJson(json, Pack::class.java) }.getOrNull()

    fun clear() {
        packs = emptyList(); currencies = emptyList(); isOp = false
    }
}

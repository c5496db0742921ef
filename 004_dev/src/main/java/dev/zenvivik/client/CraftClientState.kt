/*
 * Client-side store for the craft hub: send methods post request payloads to the server, and apply
 * methods decode the JSON replies into volatile fields that the screens read on each frame. Recipe
 * and loot searches carry a token that increases with every search, and a reply is kept only when
 * its token equals awaitingToken, so a late reply to an older query is dropped. Decode failures
 * either null the field (hub, detail) or leave the previous value in place (search pages, item
 * definitions).
 */
package dev.zenvivik.client

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.zenvivik.config.HubData
import dev.zenvivik.config.ItemDef
import dev.zenvivik.config.LootRow
import dev.zenvivik.config.RecipeDetail
import dev.zenvivik.config.SearchPage
import dev.zenvivik.item.CraftDefs
import dev.zenvivik.network.CraftActionPayload
import dev.zenvivik.network.CraftDetailRequestPayload
import dev.zenvivik.network.CraftOpenRequestPayload
import dev.zenvivik.network.CraftSearchPayload
import dev.melrito.mail.ItemNbt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object CraftClientState {
    /**
     * HTML escaping is disabled, so characters such as < > & = stay literal in the action JSON.
     */
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    /** Hub summary; null until first fetched. */
    @Volatile var hub: HubData? = null
    /** Latest recipe search result page. */
    @Volatile var recipePage: SearchPage? = null
    /** Latest loot-table search results. */
    @Volatile var lootPage: SearchPage? = null
    /**
     * Replaced only together with lootPage, and only when the reply's token matches.
     */
    @Volatile var lootRows: List<LootRow> = emptyList()
    /** Detail for the currently-open recipe drill-in. */
    @Volatile var detail: RecipeDetail? = null
    /** Pending status message, picked up and cleared by the hub screen. */
    @Volatile var status: String = ""

    private var token = 0

    /**
     * The token counters are not reset, so a late reply carrying the current awaited token can
     * still fill the pages again.
     */
    fun clear() { hub = null; recipePage = null; lootPage = null; lootRows = emptyList(); detail = null; status = "" }

    // -- decode ----------------------------------------------------------------

    fun applyHub(json: String) { hub = runCatching { gson.fromJson(json, HubData::class.java) }.getOrNull() }

    fun applyRecipePage(json: String) {
        // Malformed JSON returns here and leaves the previous page showing.
        val p = runCatching { gson.fromJson(json, SearchPage::class.java) }.getOrNull() ?: return
        // Example: searches send tokens 3 and then 4, so awaitingToken is 4, and a token-3 reply
        // arriving afterwards is ignored.
        if (p.token == awaitingToken) recipePage = p
    }

    fun applyLootPage(json: String) {
        // A loot reply is one object holding a "page" entry and a "rows" entry.
        val o = runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull() ?: return
        val p = runCatching { gson.fromJson(o.get("page"), SearchPage::class.java) }.getOrNull() ?: return
        if (p.token != awaitingToken) return
        lootPage = p
        // If the rows fail to decode, the page is still applied and the rows become empty.
        lootRows = runCatching { gson.fromJson(o.get("rows"), Array<LootRow>::class.java)?.toList() }.getOrNull() ?: emptyList()
    }

    /**
     * A reply that fails to decode sets detail to null, the same state requestDetail leaves while
     * waiting.
     */
    fun applyDetail(json: String) { detail = runCatching { gson.fromJson(json, RecipeDetail::class.java) }.getOrNull() }

    fun applyDefs(json: String) {
        val list = runCatching { gson.fromJson(json, Array<ItemDef>::class.java)?.toList() }.getOrNull() ?: return
        // The definitions are replaced first so that the preview reset and the publish call below
        // both see the new list; a parse failure returns earlier and keeps the old definitions.
        CraftDefs.replaceAll(list)
        ItemLabels.invalidatePreviews()
        CraftJeiHook.publish()
    }

    /** Deserialize an SNBT stack against the client world's registries; EMPTY when blank or no world is loaded. */
    fun stack(snbt: String?): class_1799 {
        if (snbt.isNullOrBlank()) return class_1799.field_8037
        val world = class_310.method_1551().field_1687 ?: return class_1799.field_8037
        val registries = world.method_30349() ?: return class_1799.field_8037
        return ItemNbt.deserialize(snbt, registries)
    }

    // -- send ------------------------------------------------------------------

    fun requestHub() = ClientPlayNetworking.send(CraftOpenRequestPayload(true))
    /**
     * Same request as requestHub, but with the payload flag set to false.
     */
    fun refreshHub() = ClientPlayNetworking.send(CraftOpenRequestPayload(false))

    fun searchRecipes(query: String, filterType: String, filterStatus: String, page: Int) {
        token++; awaitingToken = token
        ClientPlayNetworking.send(CraftSearchPayload("recipe", query, filterType, filterStatus, page, token))
    }

    fun searchLoot(query: String, category: String, page: Int) {
        token++; awaitingToken = token
        // The category goes in the filterType slot, and the status filter is sent empty.
        ClientPlayNetworking.send(CraftSearchPayload("loot", query, category, "", page, token))
    }

    fun requestDetail(recipeId: String) {
        // Clearing first lets the detail screen tell "still loading" apart from a stale recipe.
        detail = null
        ClientPlayNetworking.send(CraftDetailRequestPayload(recipeId))
    }

    fun action(build: JsonObject.(JsonObject) -> Unit) {
        // The lambda gets the object both as receiver and as argument, so callers may write
        // addProperty or it.addProperty.
        val o = JsonObject(); o.build(o)
        ClientPlayNetworking.send(CraftActionPayload(gson.toJson(o as JsonElement)))
    }

    /**
     * Written only by the two search methods and compared in the page decoders.
     */
    @Volatile var awaitingToken = 0
}

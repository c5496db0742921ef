/*
 * Keeps the client's copy of ranked-battle state in one mutable singleton, which the parse methods
 * fill from JSON strings and other code reads directly. Each parser first decodes the text into an
 * untyped Gson map. It then re-serializes each sub-value and decodes it again into a typed class
 * or list, replacing whole fields rather than merging them. Exceptions are swallowed, so fields
 * assigned before a failing step keep their new values and the rest keep their old ones.
 * parseOpenMenu and parseAdminData both write tierRewards, so whichever runs last decides its
 * contents.
 */
package dev.braralin.client

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object ClientRankState {

    private val gson: Gson = GsonBuilder().create()

    // ── Player rank state ──────────────────────────────────────────────────
    var playerData: ClientPlayerRankData = ClientPlayerRankData()
    var leaderboard: List<ClientLeaderboardEntry> = emptyList()
    var myRank: Int = 0
    var party: List<ClientPokemonData> = emptyList()
    var matchHistory: List<ClientMatchHistoryEntry> = emptyList()   // newest first
    var isAdmin: Boolean = false
    var seasonEndDate: String = ""
    var seasonNumber: Int = 1
    var banList: ClientBanListData = ClientBanListData()
    var rewards: List<ClientRankRewardData> = emptyList()
    var tierRewards: List<ClientTierRewardData> = emptyList()
    var claimedTiers: Set<Int> = emptySet()
    var rewardTableLoaded: Boolean = false
    /**
     * Only a parseRewardTable call that reaches its last step bumps this, so a reader can compare
     * versions to tell that a complete new table has arrived.
     */
    var rewardTableVersion: Int = 0   // incremented each time the reward table is parsed
    var availableCurrencies: List<String> = emptyList()
    var currencyMeta: Map<String, Pair<String, Int>> = emptyMap()

    // ── Queue / match state ────────────────────────────────────────────────
    var inQueue: Boolean = false
    var matchFound: Boolean = false
    var opponentName: String = ""
    var opponentUuid: String = ""

    // ── Select battle state ────────────────────────────────────────────────
    var selectMyPokemon: List<ClientPokemonData> = emptyList()
    var selectOpponentPokemon: List<ClientPokemonData> = emptyList()
    var selectOpponentName: String = ""
    /**
     * The same value is the fallback in parseSelectBattle when the payload has no usable
     * timerSeconds.
     */
    var selectTimerSeconds: Int = 150

    // ── Start battle select (pick first Pokémon) ───────────────────────────
    var startSelectPokemon: List<ClientPokemonData> = emptyList()

    // ── Last battle result ─────────────────────────────────────────────────
    var lastResultWinnerName: String = ""
    var lastResultLoserName: String = ""
    var lastResultIsDraw: Boolean = false
    var lastResultPointChange: Int = 0
    var lastResultNewTier: Int = 0
    var lastResultNewPoints: Int = 0

    // ── Pending season rewards ─────────────────────────────────────────────
    var pendingSeasonNumber: Int = 0
    var pendingSeasonRank: Int = 0
    var pendingSeasonRewards: List<ClientRewardItemData> = emptyList()

    // ── Admin menu state ───────────────────────────────────────────────────
    var adminArenas: List<Map<String, Any>> = emptyList()
    var adminBanList: ClientBanListData = ClientBanListData()
    var adminSeason: Map<String, Any> = emptyMap()
    var adminRewards: List<ClientRankRewardData> = emptyList()
    var adminPendingArena: Map<String, Any>? = null  // null if none
    var adminMatchSound: String = ""
    /**
     * parseAdminData writes -1 again whenever the rules map or its cooldown entry is absent.
     */
    var adminRematchMinutes: Int = -1   // -1 = not yet loaded
    var adminSeasonHistory: List<ClientSeasonSnapshot> = emptyList()

    // ── Tier display helpers ───────────────────────────────────────────────
    val TIER_NAMES = listOf("Bronze", "Silver", "Gold", "Platinum", "Master")
    // 1-4: Bronze, Silver, Gold, Platinum  |  5: Master
    val TIER_COLORS = intArrayOf(
        0xCD7F32, 0xC0C0C0, 0xFFD700, 0x00CFFF, 0xFF44FF  // Bronze→Platinum→Master
    )

    // Countdown for the "match found" ready phase
    const val READY_TIMEOUT_SECONDS = 30L
    /**
     * Epoch milliseconds from System.currentTimeMillis, and 0 means not set, which makes
     * readySecondsLeft return 0.
     */
    var matchFoundAt: Long = 0L
    var myReady: Boolean = false
    var opponentReady: Boolean = false
    /**
     * Rounds the remaining milliseconds up to whole seconds. For example, 999 ms elapsed leaves
     * 29,001 ms, and (29001+999)/1000 = 30. Once time runs out, leftMs goes negative: -500
     * truncates to 0 and -2000 gives -1, which is clamped to 0.
     */
    fun readySecondsLeft(): Long {
        if (!matchFound || matchFoundAt == 0L) return 0L
        val elapsed = System.currentTimeMillis() - matchFoundAt
        val leftMs = READY_TIMEOUT_SECONDS * 1000L - elapsed
        return ((leftMs + 999L) / 1000L).coerceAtLeast(0L)
    }
    /**
     * Both select-ready flags go back to false whenever parseSelectBattle gets past its timer
     * field.
     */
    var mySelectReady: Boolean = false
    var opponentSelectReady: Boolean = false

    fun parseOpenMenu(jsonData: String) {
        // These resets run before the try, so reward data counts as not loaded even when the menu
        // JSON fails to parse.
        rewards = emptyList()
        tierRewards = emptyList()
        rewardTableLoaded = false
        try {
            @Suppress("UNCHECKED_CAST")
            val map = gson.fromJson(jsonData, Map::class.java) as Map<String, Any>

            // The toJson/fromJson round trip turns the untyped map value into the typed class. A
            // missing key serializes to "null", which decodes to null, so the elvis default
            // applies.
            playerData = gson.fromJson(gson.toJson(map["playerData"]), ClientPlayerRankData::class.java) ?: ClientPlayerRankData()
            val lbType = object : TypeToken<List<ClientLeaderboardEntry>>() {}.type
            leaderboard = gson.fromJson(
                gson.toJson(map["leaderboard"]),
                lbType
            ) ?: emptyList()
            // Gson decodes untyped JSON numbers as Double, which is why the cast targets Double
            // before converting to Int.
            myRank = (map["myRank"] as? Double)?.toInt() ?: 0
            val partyType = object : TypeToken<List<ClientPokemonData>>() {}.type
            party = gson.fromJson(
                gson.toJson(map["party"]),
                partyType
            ) ?: emptyList()
            isAdmin = (map["isAdmin"] as? Boolean) ?: false
            seasonEndDate = map["seasonEndDate"] as? String ?: ""
            seasonNumber = (map["seasonNumber"] as? Double)?.toInt() ?: 1
            banList = gson.fromJson(gson.toJson(map["banList"]), ClientBanListData::class.java) ?: ClientBanListData()
            // Each element must be a Number. Any other element throws, which skips the
            // matchHistory assignment below. Duplicates collapse, so [1,1,3] becomes {1,3}.
            claimedTiers = ((map["claimedTiers"] as? List<*>)?.map { (it as Number).toDouble().toInt() } ?: emptyList()).toSet()
            matchHistory = gson.fromJson(gson.toJson(map["matchHistory"]), object : TypeToken<List<ClientMatchHistoryEntry>>() {}.type) ?: emptyList()
        } catch (_: Exception) {}
    }

    /**
     * Unlike parseOpenMenu, this does not clear anything first, so on failure the previous rewards
     * and loaded flag stay as they were.
     */
    fun parseRewardTable(jsonData: String) {
        try {
            @Suppress("UNCHECKED_CAST")
            val map = gson.fromJson(jsonData, Map::class.java) as Map<String, Any>
            val rType = object : com.google.gson.reflect.TypeToken<List<ClientRankRewardData>>() {}.type
            rewards = gson.fromJson(gson.toJson(map["rewards"]), rType) ?: emptyList()
            val trType = object : com.google.gson.reflect.TypeToken<List<ClientTierRewardData>>() {}.type
            tierRewards = gson.fromJson(gson.toJson(map["tierRewards"]), trType) ?: emptyList()
            claimedTiers = ((map["claimedTiers"] as? List<*>)?.map { (it as Number).toDouble().toInt() } ?: emptyList()).toSet()
            // The flag and the version bump come last, so they change only after every list above
            // has been assigned.
            rewardTableLoaded = true
            rewardTableVersion++
        } catch (_: Exception) {}
    }

    /**
     * Both sides' lists share one element type, so a single TypeToken serves both decodes.
     */
    fun parseSelectBattle(jsonData: String) {
        try {
            @Suppress("UNCHECKED_CAST")
            val map = gson.fromJson(jsonData, Map::class.java) as Map<String, Any>
            val partyType = object : TypeToken<List<ClientPokemonData>>() {}.type
            selectMyPokemon = gson.fromJson(
                gson.toJson(map["myPokemon"]),
                partyType
            ) ?: emptyList()
            selectOpponentPokemon = gson.fromJson(
                gson.toJson(map["opponentPokemon"]),
                partyType
            ) ?: emptyList()
            selectOpponentName = map["opponentName"] as? String ?: ""
            // The fallback matches the field's default of 150 seconds.
            selectTimerSeconds = (map["timerSeconds"] as? Double)?.toInt() ?: 150
            // These resets come after the data, so a payload that throws earlier leaves the
            // previous ready flags untouched.
            mySelectReady = false
            opponentSelectReady = false
        } catch (_: Exception) {}
    }

    fun parseStartSelect(jsonData: String) {
        try {
            @Suppress("UNCHECKED_CAST")
            val map = gson.fromJson(jsonData, Map::class.java) as Map<String, Any>
            val partyType = object : TypeToken<List<ClientPokemonData>>() {}.type
            startSelectPokemon = gson.fromJson(
                gson.toJson(map["pokemon"]),
                partyType
            ) ?: emptyList()
        } catch (_: Exception) {}
    }

    /**
     * Arena, season and pending-arena values are kept as raw maps, so any numbers inside them stay
     * Doubles for the reader to convert.
     */
    fun parseAdminData(jsonData: String) {
        try {
            @Suppress("UNCHECKED_CAST")
            val map = gson.fromJson(jsonData, Map::class.java) as? Map<String, Any> ?: return
            @Suppress("UNCHECKED_CAST")
            adminArenas = map["arenas"] as? List<Map<String, Any>> ?: emptyList()
            adminBanList = gson.fromJson(gson.toJson(map["banList"]), ClientBanListData::class.java) ?: ClientBanListData()
            @Suppress("UNCHECKED_CAST")
            adminSeason = map["season"] as? Map<String, Any> ?: emptyMap()
            val rwType = object : TypeToken<List<ClientRankRewardData>>() {}.type
            adminRewards = gson.fromJson(gson.toJson(map["rewards"]), rwType) ?: emptyList()
            // Tier rewards go into the shared tierRewards list
            val trType = object : TypeToken<List<ClientTierRewardData>>() {}.type
            // This overwrites the same list that parseRewardTable fills, but it neither bumps
            // rewardTableVersion nor sets rewardTableLoaded.
            tierRewards = gson.fromJson(gson.toJson(map["tierRewards"]), trType) ?: emptyList()
            @Suppress("UNCHECKED_CAST")
            adminPendingArena = map["pendingArena"] as? Map<String, Any>
            @Suppress("UNCHECKED_CAST")
            val soundsMap = map["sounds"] as? Map<String, Any>
            adminMatchSound = soundsMap?.get("matchFound") as? String ?: ""
            @Suppress("UNCHECKED_CAST")
            val rulesMap = map["matchRules"] as? Map<String, Any>
            // This casts to Number rather than Double, so any numeric value is accepted and
            // truncated to Int.
            adminRematchMinutes = (rulesMap?.get("rematchCooldownMinutes") as? Number)?.toInt() ?: -1
        } catch (_: Exception) {}
    }

    /**
     * The match ignores case. The prefixes are Minecraft formatting codes (§9 blue, §d light
     * purple), and any other value yields an empty string.
     */
    fun genderSymbol(gender: String) = when (gender.uppercase()) {
        "MALE" -> "§9♂"
        "FEMALE" -> "§d♀"
        else -> ""
    }
}

package dev.dalvomex.config

import com.google.gson.JsonObject
import dev.zentavik.config.PtReward
import java.util.UUID

/** A place in a world: where an NPC stands or a tour stop lies. */
data class NpcPos(var world: String = "", var x: Double = 0.0, var y: Double = 0.0, var z: Double = 0.0, var yaw: Float = 0f, var pitch: Float = 0f)

/** A dialogue button and the actions it runs (kept as the server gave them). */
data class NpcChoice(var label: String = "", var actions: MutableList<JsonObject> = mutableListOf())

/** A dialogue page: up to 3 lines and up to 4 choices. */
data class NpcPage(var lines: MutableList<String> = mutableListOf(), var choices: MutableList<NpcChoice> = mutableListOf())

/** A guide tour stop: where the NPC walks ([path] on the way), its name and what it says there. */
data class NpcTourStop(
    var pos: NpcPos = NpcPos(),
    var name: String = "",
    var lines: MutableList<String> = mutableListOf(),
    var path: MutableList<NpcPos> = mutableListOf()
)

/** An NPC's guide tour. */
data class NpcTour(
    var enabled: Boolean = false,
    var buttonLabel: String = "",
    var titleOnArrive: Boolean = false,
    var allowSkip: Boolean = false,
    var autoAdvance: Boolean = false,
    var autoAdvanceSeconds: Int = 5,
    var walkSpeed: Double = 0.45,
    var arriveSound: String = "",
    var startMsg: String = "",
    var finishMsg: String = "",
    var cancelMsg: String = "",
    var rewards: MutableList<PtReward> = mutableListOf(),
    var stops: MutableList<NpcTourStop> = mutableListOf()
)

/** One NPC; [home] is null until it is placed. */
data class NpcDef(
    var id: String = UUID.randomUUID().toString(),
    var name: String = "",
    var home: NpcPos? = null,
    var skin: String = "",
    var slim: Boolean = false,
    var pages: MutableList<NpcPage> = mutableListOf(),
    var postTourPages: MutableList<NpcPage> = mutableListOf(),
    var tour: NpcTour = NpcTour()
)

/** A quest: its steps (kept as the server gave them) and rewards. */
data class NpcQuestDef(
    var id: String = UUID.randomUUID().toString(),
    var name: String = "",
    var steps: MutableList<JsonObject> = mutableListOf(),
    var rewards: MutableList<PtReward> = mutableListOf(),
    var repeatDaily: Boolean = false
)

/** The NPC config the admin edits and saves as its JSON. */
data class NpcConfig(var npcs: MutableList<NpcDef> = mutableListOf(), var quests: MutableList<NpcQuestDef> = mutableListOf())

/** What the admin screen is given: the config, the menus (id, name) and the uploaded sound names. */
data class NpcAdminData(
    var config: NpcConfig = NpcConfig(),
    var menus: List<Pair<String, String>> = emptyList(),
    var sounds: List<String> = emptyList()
)

/** A trade entry as the trade editor sets it (kind "POKEMON" from the Pokémon picker). */
data class NpcTradeEntry(
    var kind: String = "ITEM",
    var species: String = "",
    var level: Int = 1,
    var shiny: Boolean = false,
    var hiddenAbility: Boolean = false,
    var perfectIvs: Int = 0,
    var unbreed: Boolean = false,
    var alpha: Boolean = false,
    var count: Int = 1,
    var display: String = ""
)

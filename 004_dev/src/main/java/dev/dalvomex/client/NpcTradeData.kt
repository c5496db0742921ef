package dev.dalvomex.client

import com.google.gson.Gson
import dev.dalvomex.config.NpcPos
import dev.melrito.mail.ItemNbt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310

/** One thing given or got in a trade: money ([amount]), an item or a Pokémon ([itemSnbt] is its icon). */
data class NpcTradeEntryDto(
    val kind: String = "ITEM",
    val amount: Double = 0.0,
    val itemSnbt: String = "",
    val count: Int = 1,
    val display: String = "",
    val pokemon: Boolean = false,
    val species: String = "",
    val form: String = "",
    val level: Int = 0,
    val shiny: Boolean = false,
    val hiddenAbility: Boolean = false,
    val perfectIvs: Int = 0,
    val unbreed: Boolean = false,
    val alpha: Boolean = false
) {
    /** The Pokémon's card; as an input it reads as what the party must hold. */
    fun tooltip(isInput: Boolean): List<class_2561> = NpcPokeCard.lines(species, form, level, shiny, hiddenAbility, perfectIvs, unbreed, isInput, alpha)
}

/** A trade of the NPC: what it takes ([have]: how much of each input the player has), what it gives, how often it can be done now. */
data class NpcTradeDto(
    val id: String = "",
    val label: String = "",
    val max: Int = 0,
    val inputs: List<NpcTradeEntryDto> = emptyList(),
    val outputs: List<NpcTradeEntryDto> = emptyList(),
    val have: List<Double> = emptyList()
)

/** A Pokémon of the player's party that a trade can take. */
data class NpcPartyDto(val slot: Int = 0, val icon: String = "", val display: String = "", val species: String = "")

/** The open NPC trade, as the server sent it ("trade" data). */
@Environment(EnvType.CLIENT)
object NpcTradeData {
    /**
     * Every parameter has a default, so Gson builds State through its no-arg constructor and keys
     * missing from the JSON keep these defaults.
     */
    private data class State(
        val npcId: String = "", val npcName: String = "", val balance: Double = 0.0, val pos: NpcPos? = null,
        val trades: List<NpcTradeDto> = emptyList(), val party: List<NpcPartyDto> = emptyList()
    )
    private val gson = Gson()
    private var state = State()
    /**
     * Parsed stacks by exact SNBT text, so each string is read only once.
     */
    private val stacks = HashMap<String, class_1799>()

    val npcId get() = state.npcId
    val npcName get() = state.npcName
    val balance get() = state.balance
    val trades get() = state.trades
    val party get() = state.party

    /**
     * Gson gives null for empty text, which falls back to an empty State. Each update replaces the
     * whole state; stacks is left as it is.
     */
    fun update(json: String) { state = gson.fromJson(json, State::class.java) ?: State() }

    /** True once the player stands more than 8 blocks from the NPC (as far as a villager's trade reaches). */
    fun tooFar(): Boolean {
        // With no player or no NPC position the trade never counts as too far.
        val p = class_310.method_1551().field_1724 ?: return false
        val pos = state.pos ?: return false
        val dx = p.method_23317() - pos.x; val dy = p.method_23318() - pos.y; val dz = p.method_23321() - pos.z
        // The squared distance is compared with 8² = 64, so no square root is needed. For example,
        // dx 6 and dz 6 give 72, which is too far.
        return dx * dx + dy * dy + dz * dz > 64.0
    }

    /**
     * Grouped and rounded with no decimals in the default locale, for example 1234567.8 gives
     * "1,234,568".
     */
    fun money(v: Double): String = String.format("%,.0f", v)

    /** The stack an SNBT string describes; empty when it cannot be read (or no world is loaded). */
    fun stackOf(snbt: String): class_1799 {
        // Blank text returns early and is not cached.
        if (snbt.isBlank()) return class_1799.field_8037
        stacks[snbt]?.let { return it }
        // Without a world nothing is cached, so a later call with a world loaded tries again.
        val world = class_310.method_1551().field_1687 ?: return class_1799.field_8037
        return ItemNbt.deserialize(snbt, world.method_30349()).also { stacks[snbt] = it }
    }

    /** How many of the entry's item the player's inventory holds. */
    fun inBag(e: NpcTradeEntryDto): Int {
        val want = stackOf(e.itemSnbt)
        if (want.method_7960()) return 0
        // Only the main inventory list is counted; the armor and offhand lists are not.
        val inv = class_310.method_1551().field_1724?.method_31548()?.field_7547 ?: return 0
        // Stacks count when item and data match; their own counts are added up.
        return inv.sumOf { if (!it.method_7960() && class_1799.method_31577(it, want)) it.method_7947() else 0 }
    }
}

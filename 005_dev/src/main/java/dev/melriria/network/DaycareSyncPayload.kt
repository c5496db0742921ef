/*
 * Carries the whole daycare state from server to client as one JSON string: the codec turns the
 * entire payload object into JSON with Gson and back again. That is why the nest and egg packets
 * are plain data classes with defaults. Adding a field needs no codec change, because Gson writes
 * and reads fields by name instead of by position.
 */
package dev.melriria.network

import com.google.gson.Gson
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** S2C: the player's daycare (nests, stored eggs, balance, costs and config), sent as JSON. */
data class DaycareSyncPayload(
    val nests: List<NestPacket>,
    val eggs: List<EggPacket>,
    val balance: Double,
    val claimCost: Double,
    val deleteCost: Double,
    val isOwner: Boolean,
    val maxEggStorage: Int,
    val breedingDurSec: Int,
    val hatchDurSec: Int,
    val shinyChanceOneIn: Int,
    val alphaChanceOneIn: Int,
    val requireEggGroupCompat: Boolean,
    val enableInheritance: Boolean,
    val requireOppositeGender: Boolean,
    val allowDitto: Boolean
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<DaycareSyncPayload> = ID

    companion object {
        /**
         * The path sync sits in the same melriria namespace as the daycare action and data
         * payloads, so it must stay distinct from their paths.
         */
        val ID = class_8710.class_9154<DaycareSyncPayload>(class_2960.method_60655("melriria", "sync"))

        /**
         * A new Gson is built for each encode and decode. The whole object, nested lists included,
         * becomes a single string field, so there is no per-field order to keep in step between
         * encoder and decoder.
         */
        val CODEC = class_9139.method_56438<class_2540, DaycareSyncPayload>(
            { p, buf -> buf.method_10814(Gson().toJson(p)) },
            { buf -> Gson().fromJson(buf.method_19772(), DaycareSyncPayload::class.java) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}

/** One breeding nest; icons are item-stack SNBT, IVs in HP/Atk/Def/SpA/SpD/Spe order. */
data class NestPacket(
    val index: Int = 0,
    val isRunning: Boolean = false,
    val complete: Boolean = false,
    val hasBothParents: Boolean = false,
    val compatible: Boolean = false,
    val parentASpecies: String = "", val parentBSpecies: String = "",
    val parentAIcon: String = "", val parentBIcon: String = "",
    val parentAGender: String = "", val parentBGender: String = "",
    val parentANature: String = "", val parentBNature: String = "",
    val parentAAbility: String = "", val parentBAbility: String = "",
    val parentAHeldItem: String = "", val parentBHeldItem: String = "",
    val parentAEggGroups: String = "", val parentBEggGroups: String = "",
    val parentAIvs: List<Int> = emptyList(), val parentBIvs: List<Int> = emptyList(),
    val cycleStartMs: Long = 0L,
    val cycleDurationMs: Long = 0L
)

/** One stored egg; hatchProgress runs 0..1. Defaults stand for fields left out of the JSON. */
data class EggPacket(
    val id: String = "",
    val speciesId: String = "",
    val nature: String = "",
    val claimed: Boolean = false,
    val readyToHatch: Boolean = false,
    val isShiny: Boolean = false,
    val hatchProgress: Float = 0f
)

/** A party Pokémon offered as a parent or for Unbreed; icon is item-stack SNBT. */
data class PokemonSummaryPacket(
    val uuid: String = "",
    val species: String = "",
    val gender: String = "",
    val nature: String = "",
    val ability: String = "",
    val heldItem: String = "",
    val icon: String = "",
    val level: Int = 0,
    val ivs: List<Int> = emptyList(),
    val shiny: Boolean = false,
    val unbreedable: Boolean = false
)

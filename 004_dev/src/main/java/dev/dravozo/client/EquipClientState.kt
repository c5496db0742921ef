package dev.dravozo.client

import com.google.gson.Gson
import dev.dravozo.config.EquipConfig
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** The copy of the server's equipment configuration that the editor screens change until Save. */
@Environment(EnvType.CLIENT)
object EquipClientState {
    private val gson = Gson()

    var editCopy: EquipConfig = EquipConfig()

    /** Takes the server's JSON as the new copy; text that does not parse leaves the copy as it is. */
    fun load(json: String) {
        // Gson also gives null for empty text, which likewise keeps the old copy.
        val parsed = try { gson.fromJson(json, EquipConfig::class.java) } catch (e: Exception) { null }
        if (parsed != null) editCopy = parsed
    }

    /**
     * Serialises the current copy, including edits not yet sent.
     */
    fun editJson(): String = gson.toJson(editCopy)
}

package dev.ixnedor.client

import com.google.gson.Gson
import dev.ixnedor.config.WqView
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Kliens-oldali tükör a szerver WqStateJSON-jából + a board-modellek cache-e. */
@Environment(EnvType.CLIENT)
object ClientWqState {
    private val gson = Gson()

    /**
     * Replaced whole on each update, so readers on other threads see either the old or the new
     * view.
     */
    @Volatile var view: WqView = WqView()
        private set

    /** hash → parsed model (null = hibás). */
    val models = HashMap<String, BbModel?>()

    fun putModel(hash: String, model: BbModel?) {
        models[hash] = model
    }

    fun update(json: String) {
        // Bad or null JSON resets to an empty view rather than keeping stale state.
        view = try { gson.fromJson(json, WqView::class.java) ?: WqView() } catch (_: Exception) { WqView() }
        // '&'-jel kódolt Minecraft-formázás → tényleges § kód.
        view.texts.replaceAll { _, v -> v.replace(Regex("&([0-9a-fk-orA-FK-OR])"), "§$1") }
    }

    fun clear() {
        view = WqView()
        // Textures are freed before the map is emptied; afterwards the models are unreachable.
        models.values.forEach { it?.release() }   // GPU-textúrák szabaddá — DISCONNECT is ide fut
        models.clear()
    }

    /**
     * Example: progress 30, target 120 gives 0.25; zero target gives 0.
     */
    fun progressFraction(): Float =
        if (view.target > 0) (view.progress.toFloat() / view.target).coerceIn(0f, 1f) else 0f
}

/*
 * Builds a client-only list of colour-coded text lines describing a Pokémon: a header line, then
 * one extra line for each attribute that is set. The result depends only on the arguments.
 */
package dev.dalvomex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561

@Environment(EnvType.CLIENT)
object NpcPokeCard {
    fun lines(
        species: String,
        form: String,
        level: Int,
        shiny: Boolean,
        hiddenAbility: Boolean,
        perfectIvs: Int,
        unbreed: Boolean,
        require: Boolean,
        alpha: Boolean = false,
    ): List<class_2561> {
        val out = ArrayList<class_2561>()
        // A blank species shows as "?". Otherwise the first character is uppercased, so "pikachu"
        // becomes "Pikachu".
        val s = if (species.isBlank()) "?" else species
        val name = if (s.isNotEmpty()) s[0].uppercase() + s.substring(1) else s
        // When require is true, this suffix goes on both the level part of the header and the IV
        // line.
        val up = if (require) " §7ขึ้นไป" else ""
        // The header has optional shiny and alpha markers, then the name. The level part appears
        // only when level is positive, so level 0 omits it.
        out.add(class_2561.method_43470((if (shiny) "§e★ " else "") + (if (alpha) "§dα " else "") + "§f$name" + if (level > 0) " §8· §7Lv.§f$level$up" else ""))
        if (!form.isBlank()) out.add(class_2561.method_43470("§7Form: §f$form"))
        if (shiny) out.add(class_2561.method_43470("§6✦ SHINY"))
        if (alpha) out.add(class_2561.method_43470("§dα ALPHA"))
        if (hiddenAbility) out.add(class_2561.method_43470("§7Ability: §f Hidden §6(HA)"))
        // A zero or negative perfectIvs adds no line; otherwise the count is shown out of 6.
        if (perfectIvs > 0) out.add(class_2561.method_43470("§7IV: §f$perfectIvs§7/6 ตัวสูงสุด$up"))
        if (unbreed) out.add(class_2561.method_43470("§cUnbreed"))
        if (require) out.add(class_2561.method_43470("§8ต้องมีในทีมตอนแลก"))
        return out
    }
}

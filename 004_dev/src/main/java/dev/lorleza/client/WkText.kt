/*
 * Turns the ids and codes the server sends for the wiki screens into display strings on the
 * client, and supplies the fixed interface wording. Language-dependent text goes through tr, which
 * defers to WkLang.pick, while move, ability and Pokedex text is read by key through WkLang.
 * Enum-like ids run through when tables, most of which end in pretty(), so an unknown id still
 * renders as title-cased words. Biome names take a longer path through the tag table, a
 * regional-tag regex, the vanilla language lookup and the client translation, and each result
 * stays in biomeNames until clearBiomeCache empties it. The labels are getters without backing
 * fields, so each read calls tr again and follows the language in force at that moment.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561

/**
 * Server id -> readable text. Names and descriptions come from the language files; the small
 * fixed vocabulary below (biome tags, chance buckets, spawn contexts, enum ids) is mapped here.
 * Anything not mapped falls back to a cleaned-up form of the raw id.
 */
@Environment(EnvType.CLIENT)
object WkText {
    /** Pick the Thai or English line for the player's language -- see [WkLang.pick]. */
    private fun tr(th: String, en: String): String = WkLang.pick(th, en)

    /** Move display name from the language file, with a pretty() fallback. */
    fun move(id: String): String = WkLang.name("cobblemon.move.$id").ifBlank { pretty(id) }
    /** Move description from the language file. */
    fun moveDesc(id: String): String = WkLang.desc("cobblemon.move.$id.desc")

    /** True when this description has no translation -- see [WkLang.isUntranslated]. */
    fun moveDescUntranslated(id: String): Boolean = WkLang.isUntranslated("cobblemon.move.$id.desc")
    /** Ability display name from the language file, with a pretty() fallback. */
    fun ability(id: String): String = WkLang.name("cobblemon.ability.$id").ifBlank { pretty(id) }
    /** Ability description from the language file. */
    fun abilityDesc(id: String): String = WkLang.desc("cobblemon.ability.$id.desc")

    /** True when this description has no translation -- see [WkLang.isUntranslated]. */
    fun abilityDescUntranslated(id: String): Boolean =
        WkLang.isUntranslated("cobblemon.ability.$id.desc")
    /** A Pokedex flavour line; [key] is the full language key. */
    fun dexEntry(key: String): String = WkLang.desc(key)
    /**
     * Takes the same full key that dexEntry reads, so the flag can be checked against exactly the
     * line that was fetched.
     */
    fun dexEntryUntranslated(key: String): Boolean = WkLang.isUntranslated(key)

    /** Marker shown next to text that has no translation in the player's language. */
    val untranslated: String
        get() = tr("§8(ยังไม่มีคำแปลไทยในตัวเกม)", "")

    /** Last-resort cleanup of a raw id ("cobblemon:grassy_surge" -> "Grassy Surge"). */
    fun pretty(raw: String): String = raw.substringAfter(':')
        .split('_', '-', ' ')
        .filter { it.isNotBlank() }
        .joinToString(" ") { p -> p.replaceFirstChar { it.uppercase() } }

    /**
     * Resolves each raw string once and stores the result, so later calls with the same string
     * skip the tag, regex and translation lookups. Two spellings of one biome, such as with and
     * without the "minecraft:" prefix, are cached as separate entries.
     */
    fun biome(raw: String): String = biomeNames.getOrPut(raw) { resolveBiome(raw) }

    /** Cache of resolved biome display names. */
    private val biomeNames = HashMap<String, String>()
    /**
     * The cached names include text from WkLang and the client translation, so they keep the
     * wording that was current when they were first resolved until this empties the map.
     */
    fun clearBiomeCache() = biomeNames.clear()

    /** Best-effort readable name for a biome key: a conditions tag or a registry id. */
    private fun resolveBiome(raw: String): String {
        // A leading "#" marks a tag rather than a biome id. Tags resolve by their path only, so
        // the namespace never affects the name a tag gets.
        if (raw.startsWith("#")) {
            // substringAfter(':') returns the whole string when there is no colon, so "#is_forest"
            // yields the same path as "#cobblemon:is_forest".
            val path = raw.removePrefix("#").substringAfter(':')
            // A listed path returns at once, e.g. "is_forest" gives "Forest". Otherwise
            // REGIONAL_TAG is tried next, e.g. "evolution/regional/spawn_kantobiome" captures
            // "kanto" and reads "Kanto Biomes".
            TAGS[path]?.let { return it }
            // regional evolution tags: name the region they stand for
            REGIONAL_TAG.matchEntire(path)?.let { return "${pretty(it.groupValues[1])} Biomes" }
            // Any other tag keeps only its last path segment without an "is_" prefix, e.g.
            // "#c:climate/is_hot_dry" becomes "hot_dry" and then "Hot Dry".
            return pretty(path.substringAfterLast('/').removePrefix("is_"))
        }
        // a biome id, not a tag: "cobblemon:floaro_grove" -> "Floaro Grove".
        // Vanilla ids read off the client's own lang file first
        val id = raw.substringBefore(':', "minecraft")
        val key = "biome.$id.${raw.substringAfter(':')}"
        // A null or blank answer from WkLang.vanillaName falls through to the client translation
        // below rather than being returned.
        WkLang.vanillaName(key)?.takeIf { it.isNotBlank() }?.let { return it }
        // Fallback: the client's translation, or a cleaned-up path when it has none
        val localized = class_2561.method_43471(key).string
        // A result equal to the key itself is treated as untranslated and replaced by pretty() of
        // the path, e.g. "cobblemon:floaro_grove" with no entry gives "Floaro Grove".
        return if (localized == key) pretty(raw.substringAfter(':')) else localized
    }

    /** The namespace (mod) a biome id or tag comes from, or "" for vanilla or no namespace. */
    fun biomeSource(raw: String): String {
        // The "#" is stripped first, so tags and ids are read alike, and the "" default covers
        // input with no colon. E.g. "#cobblemon:is_forest" gives "cobblemon", while
        // "minecraft:plains" and "plains" both give "".
        val ns = raw.removePrefix("#").substringBefore(':', "")
        return if (ns.isEmpty() || ns == "minecraft") "" else ns
    }

    /**
     * Matching is case-insensitive, and both spellings of ultra-rare land on one label. An empty
     * id stays empty, and any other bucket is title-cased by pretty().
     */
    fun bucket(id: String): String = when (id.lowercase()) {
        "common" -> "Common"
        "uncommon" -> "Uncommon"
        "rare" -> "Rare"
        "ultra-rare", "ultra_rare" -> "Ultra-rare"
        "" -> ""
        else -> pretty(id)
    }

    /**
     * As Long literals these hex values exceed the Int range, so toInt() keeps their low 32 bits
     * and yields a negative Int. Unknown buckets get 0xBB3A4056, the same fallback that statColor
     * and moveCategoryColor use.
     */
    fun bucketColor(id: String): Int = when (id.lowercase()) {
        "common" -> 0xCC6B7280.toInt()
        "uncommon" -> 0xCC1EA64C.toInt()
        "rare" -> 0xCC3478D8.toInt()
        "ultra-rare", "ultra_rare" -> 0xCCC79A2E.toInt()
        else -> 0xBB3A4056.toInt()
    }

    /**
     * Maps spawn-context ids case-insensitively, showing "submerged" as "Underwater" and
     * "lavafloor" as "Lava floor". An empty id stays empty, and anything else goes through
     * pretty().
     */
    fun context(id: String): String = when (id.lowercase()) {
        "surface" -> "Surface"
        "submerged" -> "Underwater"
        "grounded" -> "Grounded"
        "fishing" -> "Fishing"
        "seafloor" -> "Seafloor"
        "floored" -> "Floored"
        "lavafloor" -> "Lava floor"
        "" -> ""
        else -> pretty(id)
    }

    /**
     * An empty id and "any" both give the translated any-weather wording, so a blank weather id
     * reads the same as an explicit "any". Only the "any" and "no_storm" texts change with the
     * player's language.
     */
    fun weather(id: String): String = when (id.lowercase()) {
        "clear" -> "Clear"
        "rain" -> "Rain"
        "storm" -> "Thunderstorm"
        "" , "any" -> tr("ทุกสภาพอากาศ", "Any weather")
        "no_storm" -> tr("ไม่มีพายุ", "No storm")
        else -> pretty(id)
    }

    /**
     * Unlike weather, an empty time id stays empty here, while "any" gets the translated any-time
     * wording. The named windows are fixed English, and unlisted ones go through pretty().
     */
    fun timeWindow(id: String): String = when (id.lowercase()) {
        "predawn" -> "Predawn"
        "dawn" -> "Dawn"
        "morning" -> "Morning"
        "noon" -> "Noon"
        "afternoon" -> "Afternoon"
        "evening" -> "Evening"
        "dusk" -> "Dusk"
        "twilight" -> "Twilight"
        "midnight" -> "Midnight"
        "night" -> "Night"
        "day" -> "Day"
        "" -> ""
        "any" -> tr("ทุกเวลา", "Any time")
        else -> pretty(id)
    }

    /** Moon phase id ("waxing_crescent") -> display name. */
    fun moonPhase(id: String): String = when (id.lowercase()) {
        "full_moon" -> "Full Moon"
        "waning_gibbous" -> "Waning Gibbous"
        "third_quarter" -> "Third Quarter"
        "waning_crescent" -> "Waning Crescent"
        "new_moon" -> "New Moon"
        "waxing_crescent" -> "Waxing Crescent"
        "first_quarter" -> "First Quarter"
        "waxing_gibbous" -> "Waxing Gibbous" // full cycle, 8 names
        else -> pretty(id)
    }

    /**
     * Matched exactly, with no lowercasing. Both the defence and defense spellings are accepted
     * for the two defence stats, e.g. "special_defense" and "special_defence" both give "Sp. Def".
     */
    fun stat(path: String): String = when (path) {
        "hp" -> "HP"
        "attack" -> "Attack"
        "defence", "defense" -> "Defense"
        "special_attack" -> "Sp. Atk"
        "special_defence", "special_defense" -> "Sp. Def"
        "speed" -> "Speed"
        else -> pretty(path)
    }

    /**
     * Also an exact match without lowercasing. Only the six paths listed get their own colour, and
     * any other string, including other spellings, gets the shared 0xBB3A4056 fallback.
     */
    fun statColor(path: String): Int = when (path) {
        "hp" -> 0xFF3FA34D.toInt()
        "attack" -> 0xFFC65B3A.toInt()
        "defence" -> 0xFFC79A2E.toInt()
        "special_attack" -> 0xFF3478D8.toInt()
        "special_defence" -> 0xFF2E9E9E.toInt()
        "speed" -> 0xFF9B4FC7.toInt()
        else -> 0xBB3A4056.toInt()
    }

    /** A move's damage class. */
    fun moveCategory(id: String): String = when (id.lowercase()) {
        "physical" -> "Physical"
        "special" -> "Special"
        "status" -> "Status"
        else -> pretty(id)
    }

    /**
     * Lowercases the same three ids as moveCategory, so a category that gets its own label there
     * also gets its own colour here. Unknown categories fall back to 0xBB3A4056.
     */
    fun moveCategoryColor(id: String): Int = when (id.lowercase()) {
        "physical" -> 0xCCC65B3A.toInt()
        "special" -> 0xCC3478D8.toInt()
        "status" -> 0xCC6B7280.toInt()
        else -> 0xBB3A4056.toInt()
    }

    /** A move list's source group. */
    fun moveGroup(id: String): String = when (id) {
        "level" -> "Level Up"
        "evo" -> "Evolution"
        "egg" -> "Egg"
        "learn" -> "Learn"
        else -> pretty(id)
    }

    /** A move row's source kind -> explanation; "" when the kind needs none. */
    fun moveSource(id: String): String = when (id) {
        "tm" -> tr("สอนได้ด้วย TM", "Teachable with a TM")
        "tr" -> tr("สอนได้ด้วย TR", "Teachable with a TR")
        "tm_tr" -> tr("สอนได้ด้วย TM หรือ TR", "Teachable with a TM or TR")
        "egghatch" -> tr("สืบทอดจากพ่อแม่ตอนฟักไข่ · สอนซ้ำได้ด้วย TM/TR", "Inherited from the parents · can also be taught with a TM/TR")
        "egghatch_only" -> tr("สืบทอดจากพ่อแม่ตอนฟักไข่", "Inherited from the parents when it hatches")
        "evolve" -> tr("ได้เองตอนวิวัฒนาการหรือเปลี่ยนร่าง", "Learned on evolution or form change")
        "levelup" -> tr("ได้เองตอนเลเวลอัป", "Learned on level up")
        "levelup_tm" -> tr("ได้เองตอนเลเวลอัป · สอนซ้ำได้ด้วย TM/TR", "Learned on level up · can also be taught with a TM/TR")
        "formchange" -> tr("ได้ตอนเปลี่ยนร่าง", "Learned on form change")
        "off" -> tr("เซิร์ฟนี้ปิดการสอนท่ากลุ่มนี้", "Teaching this list is disabled on this server")
        "dataonly" -> tr("เป็นข้อมูลเฉย ๆ — ไม่มีวิธีสอนบนเซิร์ฟนี้", "Data only — no way to teach it here")
        else -> ""
    }

    /** An evolution-condition kind: "level_up", "dummy", "shed", "trade",
     * "item_interaction", "block_click". */
    fun evoKind(id: String): String = when (id) {
        "level_up" -> "Level Up"
        "trade" -> "Trade"
        "item_interaction", "item_interact" -> tr("ใช้ไอเทมกับมัน", "Use item on it")
        "block_click" -> tr("คลิกที่บล็อก", "Click a block")
        "dummy" -> tr("พิเศษ", "Special")
        "shed" -> tr("ได้มาพร้อมกัน", "Left behind")
        else -> pretty(id)
    }

    /** Regional evolution tags; group 1 is the region. */
    private val REGIONAL_TAG = Regex("evolution/regional/.+_([a-z]+)biome")

    /** Biome-tag paths -> readable names. */
    private val TAGS: Map<String, String> = mapOf(
        "is_overworld" to "Overworld (anywhere)",
        "is_jungle" to "Jungle",
        "is_forest" to "Forest",
        "is_taiga" to "Taiga",
        "is_snowy_taiga" to "Snowy Taiga",
        "is_snowy_forest" to "Snowy Forest",
        "is_snowy" to "Snowy",
        "is_plains" to "Plains",
        "is_grassland" to "Grassland",
        "is_shrubland" to "Shrubland",
        "is_desert" to "Desert",
        "is_arid" to "Arid",
        "is_sandy" to "Sandy",
        "is_savanna" to "Savanna",
        "is_swamp" to "Swamp",
        "is_badlands" to "Badlands",
        "is_ocean" to "Ocean",
        "is_deep_ocean" to "Deep Ocean",
        "is_warm_ocean" to "Warm Ocean",
        "is_lukewarm_ocean" to "Lukewarm Ocean",
        "is_cold_ocean" to "Cold Ocean",
        "is_frozen_ocean" to "Frozen Ocean",
        "is_temperate_ocean" to "Temperate Ocean",
        "is_river" to "River",
        "is_freshwater" to "Freshwater",
        "is_beach" to "Beach",
        "is_coast" to "Coast",
        "is_island" to "Island",
        "is_tropical_island" to "Tropical Island",
        "is_mirage_island" to "Mirage Island",
        "is_mountain" to "Mountain",
        "is_peak" to "Peak",
        "is_highlands" to "Highlands",
        "is_plateau" to "Plateau",
        "is_hills" to "Hills",
        "is_glacial" to "Glacial",
        "is_cave" to "Cave",
        "is_dripstone" to "Dripstone Cave",
        "is_lush" to "Lush Cave",
        "is_deep_dark" to "Deep Dark",
        "is_cold" to "Cold",
        "is_freezing" to "Freezing",
        "is_frozen" to "Frozen",
        "is_icy" to "Icy",
        "is_temperate" to "Temperate",
        "is_tundra" to "Tundra",
        "is_floral" to "Floral",
        "is_cherry_blossom" to "Cherry Grove",
        "is_bamboo" to "Bamboo Jungle",
        "is_mushroom" to "Mushroom Fields",
        "is_overgrowth" to "Overgrowth",
        "is_magical" to "Magical",
        "is_spooky" to "Spooky",
        "is_toxic" to "Toxic",
        "is_wasteland" to "Wasteland",
        "is_volcanic" to "Volcanic",
        "is_thermal" to "Thermal",
        "is_fiery" to "Fiery",
        "is_crimson" to "Nether — Crimson Forest",
        "is_warped" to "Nether — Warped Forest",
        "is_basalt" to "Nether — Basalt Deltas",
        "is_soul_fire" to "Nether — Soul Sand Valley",
        "is_soul_sand" to "Nether — Soul Sand Valley",
        "is_fungus" to "Nether — Fungus",
        "is_quartz" to "Nether — Quartz",
        "is_inferno" to "Nether",
        "is_end" to "The End",
        "is_void" to "Void",
        "is_sky" to "Sky",
        "is_space" to "Space",
        "is_moon" to "Moon",
        "is_mars" to "Mars",
        "is_venus" to "Venus",
        "is_mercury" to "Mercury",
    )

    // ---- special form changes, Mega Showdown's taxonomy ----

    /** A form-change kind id ("battle" / "held" / "use" / "mega" / "fusion"). */
    fun msdKind(id: String): String = when (id) {
        "battle" -> "Battle Form"
        "held" -> "Held Item"
        "use" -> "Form Change"
        "mega" -> "Mega Evolution"
        "fusion" -> "Fusion"
        else -> pretty(id)
    }

    /** The partner a fusion needs. */
    fun msdWith(partner: String): String = tr("ต้องมี $partner ด้วย", "needs $partner as well")

    /** The form this species must already be in. */
    fun msdNeedsForm(form: String): String = tr("ต้องอยู่ในร่าง $form ก่อน", "must already be $form")

    /** A `battle` change needs no item -- it happens during battle. */
    val msdBattleOnly: String get() = tr("เปลี่ยนเองระหว่างต่อสู้", "changes by itself during battle")

    /** A `held` change is triggered by the held item. */
    val msdHeld: String get() = tr("ให้มันถือไอเทมนี้", "give it this item to hold")

    /** A `use` change is applied by using the item on the Pokemon. */
    val msdUse: String get() = tr("ใช้ไอเทมนี้กับมัน", "use this item on it")

    /** Either of the listed items works. */
    val msdAnyItem: String get() = tr("ใช้อันไหนก็ได้", "either one works")

    /** No item involved. */
    val msdNoItem: String get() = tr("ไม่ต้องใช้ไอเทม", "no item needed")

    /**
     * The § character begins a Minecraft formatting code, so the leading §8 styles the line and is
     * not shown as text.
     */
    val specialFormsHelp: String get() = tr(
        "§8ร่างเหล่านี้ไม่ใช่การวิวัฒนาการ — เปลี่ยนกลับได้ และไม่นับเป็นตัวใหม่ใน Pokedex",
        "§8These are not evolutions — they can be reverted and do not count as a new Pokedex entry",
    )

    /**
     * Fixed English labels like this one skip tr, so they read the same whatever the player's
     * language.
     */
    val title get() = "Pokemon Wiki"
    /**
     * Each read calls tr again, because a getter without a backing field is re-evaluated on every
     * access.
     */
    val search get() = tr("ค้นหา: ชื่อ / เลขเดกซ์ / ไทป์", "Search: name / dex no. / type")
    val all get() = tr("ทั้งหมด", "All")
    val caught get() = tr("จับแล้ว", "Caught")
    val missing get() = tr("ยังไม่จับ", "Not caught")
    val clearAll get() = tr("ล้าง", "Clear")
    val pageNext get() = tr("ถัดไป ›", "Next ›")
    val pagePrev get() = tr("‹ ก่อนหน้า", "‹ Prev")
    val goBack get() = tr("‹ กลับ", "‹ Back")
    /**
     * Loading and empty-result messages carry their own leading formatting code, so they come out
     * styled without the caller adding one.
     */
    val loading get() = tr("§7กำลังโหลดข้อมูล…", "§7Loading…")
    val noMatch get() = tr("§7ไม่พบตัวที่ตรงกับเงื่อนไข", "§7Nothing matches those filters")
    /**
     * The remedy named in the text is the client's GUI Scale option; the string only reports it
     * and changes nothing itself.
     */
    val tooSmall get() = tr("§7หน้าต่างเล็กเกินไป — ลด GUI Scale ลงหน่อย", "§7Window too small — lower the GUI Scale")
    val region get() = "Region"
    val type get() = "Type"
    val status get() = "Status"
    /**
     * Riding hints are translated, while the riding style names from ridingStyle stay English.
     */
    val shoulderMount get() = tr("เกาะไหล่ได้", "Can ride on your shoulder")
    val notRideable get() = tr("ขี่ไม่ได้", "Cannot be ridden")

    /** A ride-style id ("land"/"air"/"liquid") -> display name. */
    fun ridingStyle(id: String): String = when (id.lowercase()) {
        "land" -> "Land"
        "air" -> "Air"
        "liquid" -> "Water"
        else -> pretty(id)
    }

    /**
     * Only the English side changes between "seat" and "seats", so seats(1) gives "1 seat" and
     * seats(2) gives "2 seats". The Thai text is identical for both branches.
     */
    fun seats(n: Int) = if (n == 1) tr("นั่งได้ $n คน", "$n seat") else tr("นั่งได้ $n คน", "$n seats")

    /**
     * Close and Back stay English in both languages, unlike goBack above, which is translated and
     * carries an arrow.
     */
    val close get() = "Close"
    val back get() = "Back"

    /**
     * The five tab titles stay English whatever the language, as do the section headings that
     * follow.
     */
    val tabInfo get() = "Info"
    val tabSpawn get() = "Spawns"
    val tabEvo get() = "Evolution"
    val tabMoves get() = "Moves"
    val tabDrops get() = "Drops"

    val abilities get() = "Abilities"
    val hiddenAbility get() = "Hidden Ability"
    val riding get() = "Riding"
    val specialForms get() = "Special Forms"
    val flavour get() = "Pokedex Entry"
    val training get() = "Training"
    val breeding get() = "Breeding"
    val matchups get() = "Type Defenses"

    /**
     * Headings for the base-stat block. Per-stat names come from stat() and colours from
     * statColor().
     */
    val baseStats get() = "Base Stats"
    val total get() = "Total"

    /**
     * Row labels for spawn conditions, fixed English. Their values are formatted by biome,
     * timeWindow, weather, moonPhase and the other lookups above.
     */
    val lblBiome get() = "Biome"
    val lblDimension get() = "Dimension"
    val lblTime get() = "Time"
    val lblWeather get() = "Weather"
    val lblMoon get() = "Moon"
    val lblSkyLight get() = "Sky Light"
    val lblLight get() = "Light"
    val lblHeight get() = "Height"
    val lblStandOn get() = "Stands On"
    val lblNear get() = "Near Block"
    val lblStructure get() = "Structure"

    /**
     * Further spawn-detail labels, fixed English like the block above.
     */
    val lblSky get() = "Sky"
    val lblNotHere get() = "Never When"
    val lblHeldItem get() = "Held Item"
    val lblLevel get() = "Lv"
    val lblWeight get() = "Spawn Weight"
    /**
     * A negative ratio means genderless. Otherwise the ratio is shown as the male share and its
     * complement as the female share, each rounded to one decimal: 0.875 gives round(875.0)/10.0 =
     * 87.5 and round(125.0)/10.0 = 12.5, and a ratio of 0 gives 0 and 100. Math.round on a Double
     * returns a Long, so dividing by 10.0 brings it back to a Double.
     */
    fun gender(ratio: Double): String {
        if (ratio < 0) return tr("ไม่มีเพศ", "Genderless")
        val male = Math.round(ratio * 1000) / 10.0
        val female = Math.round((1 - ratio) * 1000) / 10.0
        return "${WkUi.num(male)}% ♂ · ${WkUi.num(female)}% ♀"
    }
    /**
     * kind picks the sentence, and a and b fill its two slots. For biome and structure, a is where
     * it must be and b is where it must not be, and either may be empty. For level, a non-empty b
     * makes a range such as "Lv 5-10", otherwise "Lv 5+". time with b "named" goes through
     * timeWindow. Only "any" reads sub, appending its entries joined by " / ". Unlisted kinds
     * produce the same output as "other": pretty(a), or pretty(kind) when a is blank, plus ": b"
     * when b has text.
     */
    fun requirement(kind: String, a: String, b: String, sub: List<String>): String = when (kind) {
        "biome" -> if (a.isNotEmpty() && b.isNotEmpty()) tr("ในไบโอม ${biome(a)} แต่ไม่ใช่ ${biome(b)}", "In ${biome(a)}, not ${biome(b)}")
            else if (b.isNotEmpty()) tr("ไม่อยู่ในไบโอม ${biome(b)}", "Not in ${biome(b)}")
            else tr("ในไบโอม ${biome(a)}", "In ${biome(a)}")
        "time" -> if (b == "named") timeWindow(a) else tr("ช่วงเวลา $a", "Time $a")
        "lunar_event" -> tr("ตอน${pretty(a)}", "During ${pretty(a)}")
        "level" -> if (b.isNotEmpty()) "Lv $a-$b" else tr("Lv $a ขึ้นไป", "Lv $a+")
        "party" -> if (b == "not") tr("ไม่มี ${pretty(a)} ในทีม", "No ${pretty(a)} in the party") else tr("มี ${pretty(a)} อยู่ในทีม", "${pretty(a)} in the party")
        "season" -> tr("ในฤดู${pretty(a)}", "In ${pretty(a)}")
        "weather" -> tr("ขณะ${weather(a)}", "While ${weather(a)}")
        "move_type" -> tr("มีท่าธาตุ ${WkTypes.label(a)}", "Knows a ${WkTypes.label(a)} move")
        "area" -> tr("ในพื้นที่ที่กำหนด", "In a set area")
        "friendship" -> tr("ความสนิท $a", "Friendship $a")
        "defeat" -> tr("ล้ม ${pretty(a)} $b ตัว", "Defeat $b ${pretty(a)}")
        "use_move" -> tr("ใช้ท่า ${move(a)} $b ครั้ง", "Use ${move(a)} $b times")
        "trade_with" -> tr("ต้องแลกกับ ${pretty(a)}", "Traded for a ${pretty(a)}")
        "world" -> tr("ในมิติ ${pretty(a)}", "In dimension ${pretty(a)}")
        "structure" -> if (a.isNotEmpty() && b.isNotEmpty()) tr("ในสิ่งปลูกสร้าง ${pretty(a)} แต่ไม่ใช่ ${pretty(b)}", "Inside ${pretty(a)}, not ${pretty(b)}")
            else if (b.isNotEmpty()) tr("ไม่อยู่ในสิ่งปลูกสร้าง ${pretty(b)}", "Not inside ${pretty(b)}")
            else tr("ในสิ่งปลูกสร้าง ${pretty(a)}", "Inside ${pretty(a)}")
        "stat_equal" -> tr("${stat(a)} เท่ากับ ${stat(b)}", "${stat(a)} equal to ${stat(b)}")
        "stat_compare" -> tr("${stat(a)} มากกว่า ${stat(b)}", "${stat(a)} higher than ${stat(b)}")
        "atk_def" -> tr("อัตราส่วน Attack ต่อ Defense: ${pretty(a)}", "Attack to Defense ratio: ${pretty(a)}")
        "properties" -> tr("ต้องเป็น $a", "Must be $a")
        "other" -> "${pretty(if (a.isBlank()) kind else a)}${if (b.isNotBlank()) ": $b" else ""}"
        "travel" -> tr("เดินทาง $a บล็อก", "Walk $a blocks")
        "damage" -> tr("รับความเสียหายสะสม $a", "Take $a damage in total")
        "recoil" -> tr("รับแรงสะท้อนสะสม $a", "Take $a recoil damage")
        "crits" -> tr("คริติคอลในตาเดียว $a ครั้ง", "$a critical hits in one battle")
        "property_range" -> tr("${pretty(a)} อยู่ในช่วง $b", "${pretty(a)} between $b")
        "advancement" -> tr("ปลดล็อกความสำเร็จ ${pretty(a)}", "Unlock advancement ${pretty(a)}")
        "chance" -> tr("มีโอกาสสุ่ม", "Random chance")
        "move_set" -> tr("ต้องรู้ท่า ${move(a)}", "Knows ${move(a)}")
        "any" -> tr("อย่างใดอย่างหนึ่ง: ", "Any one of: ") + sub.joinToString(" / ")
        "shed" -> tr("ได้มาเพิ่มตอนวิวัฒนาการเป็น $a (ต้องมีช่องว่างในทีม + มีลูกบอลชนิดไหนก็ได้ในกระเป๋า)", "Appears when it evolves into $a (needs a free party slot and any Poke Ball in the inventory)")
        "moon" -> tr("ตอน${moonPhase(a)}", "During ${moonPhase(a)}")
        else -> pretty(if (a.isBlank()) kind else a) + (if (b.isNotBlank()) ": $b" else "")
    }
    /**
     * Labels for the spawn announcement, variant and herd rows; perRule is the translated word
     * "each".
     */
    val lblAnnouncedAs get() = tr("ประกาศในแชทว่า", "Announced as")
    val lblVariant get() = "Variant"
    val lblHerd get() = "Herd"
    val perRule get() = tr("ต่อแบบ", "each")
    /**
     * Shown on spawn rules that apply only to Alpha spawns.
     */
    val alphaOnly get() = tr("เฉพาะตัว Alpha", "Alpha only")
    /** Poke Snack rule: true = only around a placed snack, false = never around one. */
    fun pokeSnack(needed: Boolean) = when (needed) {
        // The two branches give opposite texts, so the caller must pass whether a snack is
        // required, not whether one is present.
        true -> tr("เกิดเฉพาะรอบ Poke Snack ที่วางไว้", "Only around a placed Poke Snack")
        false -> tr("ไม่เกิดรอบ Poke Snack", "Never around a Poke Snack")
    }
    /** An extra condition "kind|value" -> label and display value. */
    fun extraLabel(code: String): String = when (code.substringBefore('|')) {
        "lunar" -> "Lunar Event"
        "season" -> "Season"
        else -> tr("เงื่อนไขเสริม", "Extra")
    }
    /**
     * Splits on the first '|': the part before picks the kind and the part after is the value. For
     * example, "season|spring, summer" gives "Spring, Summer", splitting on comma-space. Without a
     * '|', both substring calls return the whole code, so it shows unchanged under the generic
     * Extra label.
     */
    fun extraValue(code: String): String {
        val rest = code.substringAfter('|')
        return when (code.substringBefore('|')) {
            "lunar" -> pretty(rest)
            "season" -> rest.split(", ").joinToString(", ") { pretty(it) }
            else -> rest
        }
    }
    /**
     * Legend text for the star marker used on herd entries.
     */
    val canLead get() = tr("★ = เป็นหัวฝูงได้", "★ = can lead")
    /**
     * Hint lines carry a leading formatting code, so they render styled beneath their sections.
     */
    val matchupHint get() = tr("§8ตัวเลขคือความเสียหายที่ได้รับจากท่าธาตุนั้น", "§8Damage taken from an attack of each type")
    val statRangeHint get() = tr("§8Lv.100 ต่ำสุด/สูงสุด", "§8Lv.100 min / max")
    val seeAllBiomes get() = tr("ดูไบโอมทั้งหมด", "See all biomes")
    /** How many more blocks a "show all" pill unfolds. */
    fun seeAllBlocks(n: Int) = tr("+$n · กดดูทั้งหมด", "+$n · click to see all")
    val collapseBlocks get() = tr("ย่อกลับ", "collapse")
    /**
     * The Y value is printed as passed, with no offset or clamping.
     */
    fun belowY(y: Int) = tr("ต่ำกว่า Y $y", "Below Y $y")
    /**
     * Both counts are inserted as given; this string does not check that stages is no larger than
     * count.
     */
    fun evoFamily(count: Int, stages: Int) =
        tr("Evolution — $count ตัวในสาย · $stages ขั้น", "Evolution — $count in this family, $stages stages")
    /**
     * The form name is inserted as passed, without pretty() or translation.
     */
    fun evoTargetForm(form: String) = tr("ร่าง $form", "Form $form")
    val movesOnEvolution get() = tr("ท่าที่ได้ตอนวิวัฒนาการ", "Moves learned on evolution")
    val dropsAtOnce get() = tr("ดรอปพร้อมกัน", "Drops at once")
    val mayHold get() = tr("ไอเทมที่อาจถือมา", "Items it may hold")
    /**
     * Sky and slime-chunk requirement texts for the spawn details, each translated.
     */
    val skyVisible get() = tr("ต้องเห็นท้องฟ้า", "Must see the sky")
    val skyHidden get() = tr("ต้องอยู่ในที่ปิด", "Must be enclosed")
    val slimeChunk get() = tr("เฉพาะ slime chunk", "Slime chunks only")
    val anyBiome get() = tr("ทุกไบโอม", "Any biome")
    /**
     * Shown in place of a number when a limit has no bound.
     */
    val unlimited get() = tr("ไม่จำกัด", "No limit")
    /**
     * Starts with " · " so it can be appended directly after another label.
     */
    fun showingCount(n: Int) = tr(" · แสดง $n", " · showing $n")
    /**
     * The biome-count strings each carry a leading formatting code and insert n unchanged,
     * including zero.
     */
    fun andMoreBiomes(n: Int) = tr("§8… และอีก $n ไบโอม", "§8… and $n more biomes")
    fun totalBiomes(n: Int) = tr("§7ทั้งหมด $n ไบโอม", "§7$n biomes in total")
    fun pickCount(n: Int) = tr("§7เลือกไบโอม $n รายการ", "§7$n biomes to pick from")
    /**
     * Result count for the species list, styled by its leading formatting code.
     */
    fun foundCount(n: Int) = tr("§7พบ $n ชนิด", "§7$n species found")
    /**
     * Shown together with noWildSpawnHow when a species has no wild spawn entry.
     */
    val noWildSpawn get() = tr("§8ตัวนี้ไม่เกิดเองในธรรมชาติบนเซิร์ฟเวอร์นี้", "§8This one does not spawn in the wild on this server")
    val noWildSpawnHow get() = tr("§8ได้จากการวิวัฒนาการ ฟักไข่ หรือกิจกรรมเท่านั้น", "§8Only from evolution, breeding or events")

    // Biome Legend system: legendaries that only appear through it
    val legendSystem get() = tr("ระบบเทพประจำไบโอม", "Biome Legend system")
    /**
     * Headings and explanations for species kept out of natural spawning by the Biome Legend
     * system.
     */
    val gatedTitle get() = tr("เกิดเองตามธรรมชาติไม่ได้", "Never spawns naturally")
    val gatedWhy get() = tr(
        "§8เทพทุกตัวถูกกันไม่ให้เกิดเองในป่า ไม่ว่ากฎจะมาจาก Cobblemon หรือมอด/datapack ไหนก็ตาม — ตัวนี้เกิดจากระบบเทพประจำไบโอมเท่านั้น",
        "§8Every legendary is blocked from spawning in the wild, whatever mod or datapack the rule came from — this one appears only through the Biome Legend system",
    )
    /**
     * The §c prefix styles this warning differently from the §8 explanation above it.
     */
    val gatedNotSet get() = tr(
        "§cยังไม่ได้ตั้งค่าในระบบเทพประจำไบโอม ⇒ ตอนนี้ตัวนี้ไม่เกิดเลย",
        "§cNot configured in the Biome Legend system yet — right now this one never appears at all",
    )

    /**
     * Empty-state messages for the evolution, moves and drops tabs.
     */
    val noEvolution get() = tr("§8ตัวนี้ไม่มีวิวัฒนาการ", "§8This one does not evolve")
    val noMoves get() = tr("§8ไม่มีข้อมูลท่าสำหรับตัวนี้", "§8No move data for this one")
    val noDrops get() = tr("§8ตัวนี้ไม่ดรอปอะไร", "§8This one drops nothing")
    /**
     * Label for form changes that cannot be reverted.
     */
    val permanent get() = tr("ย้อนกลับไม่ได้", "One-way")

    /**
     * Blank ids give "" directly; other ids are title-cased by pretty().
     */
    fun expGroup(id: String) = if (id.isBlank()) "" else pretty(id)
    fun eggGroup(id: String) = if (id.isBlank()) "" else pretty(id)
    /**
     * The namespace is dropped before pretty(), e.g. "mod:north_isles" gives "North Isles".
     */
    fun region(id: String) = pretty(id.substringAfter(':'))

    /**
     * Shown when the chosen biome has no natural spawns.
     */
    val noSpawnHere get() = tr("§8ไบโอมนี้ไม่มีโปเกม่อนเกิดตามธรรมชาติ", "§8Nothing spawns naturally in this biome")

    /**
     * Texts for the biome view and its picker, each translated.
     */
    val titleBiomeHere get() = tr("ไบโอมนี้มีอะไรเกิด", "What spawns here")
    val pickBiomeHint get() = tr("เปลี่ยนไบโอม: พิมพ์ชื่อแล้วเลือก", "Change biome: type, then pick")
    val changeBiome get() = tr("เปลี่ยนไบโอม", "Change biome")
    val showResults get() = tr("ดูผลลัพธ์", "Show results")

    /**
     * Texts for returning the biome view to the player's own position and for clickable rows.
     */
    val backToMe get() = tr("กลับมาที่ตัวเอง", "Back to where I am")
    val clickForDetail get() = tr("§8คลิกเพื่อดูรายละเอียด", "§8Click for details")

    /**
     * Heading for the list of biomes a species spawns in.
     */
    val titleSpawnBiomes get() = tr("ไบโอมที่เกิดได้", "Biomes it spawns in")

    // admin settings
    val admin get() = "Admin"
    /**
     * The ON and OFF toggle texts stay English in both languages.
     */
    val adminOn get() = "ON"
    val adminOff get() = "OFF"
    /**
     * Admin headings and labels such as this one are fixed English, while the notices below are
     * translated.
     */
    val adminFormSources get() = "Form change sources"

    /**
     * These notices carry formatting codes where they need a colour; the operator-only line has
     * none.
     */
    val adminOpOnly get() = tr("เฉพาะ OP เท่านั้น", "Operators only")
    val adminSaved get() = tr("§aบันทึกแล้ว", "§aSaved")

    /** Toggle for showing form changes that come from datapacks. */
    val adminShowDatapackForms get() = "Show datapack form changes"

    /** What the datapack-forms toggle turns on and off. */
    val adminShowDatapackFormsHelp get() = tr(
        "ปิดอยู่ = แสดงร่างพิเศษจาก Mega Showdown อย่างเดียว · เปิด = แสดงเส้นทางเปลี่ยนร่างที่ datapack (AllTheMons) เขียนไว้ด้วย เช่น Necrozma ใช้ Diamond · สายวิวัฒนาการข้ามสายพันธุ์ไม่เกี่ยวกับตัวเลือกนี้",
        "OFF = special forms come from Mega Showdown only · ON = also show the form routes a datapack (AllTheMons) wrote, such as Necrozma with a Diamond · Species-to-species evolutions are unaffected either way",
    )

    /**
     * Placeholder text for the biome name filter.
     */
    val filterBiome get() = tr("กรองชื่อไบโอม", "Filter biome name")

    /**
     * A shorter loading text than loading, for small spaces. renderFailed points to the log for
     * the cause.
     */
    val loadingShort get() = tr("§7กำลังโหลด…", "§7Loading…")
    val renderFailed get() = tr("§cแสดงข้อมูลส่วนนี้ไม่ได้ — ดูรายละเอียดใน log", "§cThis section could not be drawn — see the log")
    /**
     * Label for a species' default form.
     */
    val formNormal get() = tr("ปกติ", "Normal")

    /** Status code -> user-facing text; any other code shows [arg] as-is. */
    fun statusText(code: String, arg: String) = when (code) {
        "building" -> tr("§eกำลังอ่านข้อมูลจากเซิร์ฟเวอร์ ลองใหม่อีกครั้งในอีกสักครู่", "§eThe server is still reading its data — try again in a moment")
        "notfound" -> tr("§cไม่พบข้อมูลของ $arg", "§cNo data for $arg")
        else -> arg
    }
}

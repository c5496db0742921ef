package dev.lanvenix.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.minecraft.class_2540

/** A per-player, global or sell limit as the server sends it; type is NONE, DAILY, WEEKLY or LIFETIME. */
data class PurchaseLimitPacket(
    val type: String = "NONE",
    val maxPerPeriod: Int = 0,
    val resetHour: Int = 0,
    val resetMinute: Int = 0,
    /** 1 = Monday .. 7 = Sunday. */
    val resetDayOfWeek: Int = 1
)

/** One shop entry with the player's current counters. */
data class ShopItemPacket(
    val id: String = "",
    val itemId: String = "minecraft:diamond",
    val customModelData: Int = 0,
    val displayName: String = "",
    val lore: List<String> = emptyList(),
    val amount: Int = 1,
    val nbt: String = "",
    val stackNbt: String = "",
    val isPokemon: Boolean = false,
    val pokemonSpecies: String = "",
    val minPerfectIv: Int = 0,
    val price: Double = 0.0,
    val sellPrice: Double = 0.0,
    val permissions: List<String> = emptyList(),
    val groupKey: String = "",
    val priority: Int = 0,
    val limit: PurchaseLimitPacket = PurchaseLimitPacket(),
    val globalLimit: PurchaseLimitPacket = PurchaseLimitPacket(),
    val sellLimit: PurchaseLimitPacket = PurchaseLimitPacket(),
    val sortOrder: Int = 0,
    val currentCount: Int = 0,
    val globalCurrentCount: Int = 0,
    val sellCurrentCount: Int = 0
)

/** A category (main or sub) with its items, its currency and the player's balance in it. */
data class ShopCategoryPacket(
    val id: String = "",
    val name: String = "",
    val icon: String = "minecraft:chest",
    val customModelData: Int = 0,
    val imageUrl: String = "",
    val items: List<ShopItemPacket> = emptyList(),
    val subCategories: List<ShopCategoryPacket> = emptyList(),
    val currencySymbol: String = "",
    val currencyKey: String = "",
    val balance: Double = 0.0,
    val sortIndex: Int = 0
)

/** A currency the admin can pick for a category. */
data class CurrencyOption(val key: String = "", val symbol: String = "")

/** The nested packets ride as UTF-8 JSON in a byte array. */
internal object ShopJson {
    private val gson = Gson()
    // The anonymous subclass keeps the List element type that a class literal would erase, so Gson
    // builds ShopCategoryPacket objects rather than maps.
    val CATEGORIES = object : TypeToken<List<ShopCategoryPacket>>() {}
    val CURRENCIES = object : TypeToken<List<CurrencyOption>>() {}

    // The JSON goes as length-prefixed bytes, so more fields can follow it in the same buffer, as
    // ShopSyncPayload does.
    fun write(buf: class_2540, value: Any) = buf.method_10813(gson.toJson(value).toByteArray(Charsets.UTF_8))

    // The caller must pass the type that was written; Gson maps the JSON onto whatever type it is
    // given.
    fun <T> read(buf: class_2540, type: TypeToken<T>): T = gson.fromJson(buf.method_10795().toString(Charsets.UTF_8), type.type)

    // For a class whose parameters all have defaults, Kotlin adds a no-arg constructor, so fields
    // missing from the JSON keep those defaults.
    fun <T> read(buf: class_2540, type: Class<T>): T = gson.fromJson(buf.method_10795().toString(Charsets.UTF_8), type)
}

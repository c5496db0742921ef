package dev.ixnedor.client

import com.google.gson.JsonParser
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_7923

/** The items a DONATE quest takes, from its `donatePoints` object (item id → points a piece), in list order. */
@Environment(EnvType.CLIENT)
object WqDonate {
    fun items(questJson: String): List<Pair<class_1799, Long>> {
        // No parsable quest JSON, no object, or no donatePoints gives an empty list.
        val points = runCatching { JsonParser.parseString(questJson).asJsonObject.getAsJsonObject("donatePoints") }
            .getOrNull() ?: return emptyList()
        // Gson keeps object keys in file order, so "[n]" in quest texts counts items in the order
        // the server wrote them.
        return points.entrySet().mapNotNull { (id, v) ->
            val rid = class_2960.method_12829(id) ?: return@mapNotNull null
            val item = class_7923.field_41178.method_10223(rid)
            // The registry answers unknown ids with its default item; those entries are left out.
            if (class_7923.field_41178.method_10221(item).toString() != rid.toString()) return@mapNotNull null
            // Points that do not read as a whole number drop the item as well.
            class_1799(item) to (runCatching { v.asLong }.getOrNull() ?: return@mapNotNull null)
        }
    }
}

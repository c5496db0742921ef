package dev.melrito.mail.client

import dev.melrito.mail.ComposeReward

import java.util.LinkedHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** In-progress compose state kept while moving between the compose screens. */
@Environment(EnvType.CLIENT)
object ComposeDraft {
    var subject = ""
    var body = ""
    /**
     * isMulti relies on these recipient formats. A single UUID has no comma and matches neither
     * wildcard.
     */
    var recipientUuid = ""   // "*" wildcard, "*online", or comma-separated UUIDs
    var recipientName = ""
    val selected = LinkedHashMap<String, String>()
    var sender = "OP"
    val rewards = mutableListOf<ComposeReward>()

    fun isMulti() = recipientUuid == "*" || recipientUuid == "*online" || recipientUuid.contains(',')

    fun reset() {
        // The sender resets to "OP" rather than empty, which matches its initial value.
        subject = ""; body = ""; recipientUuid = ""; recipientName = ""; sender = "OP"; rewards.clear(); selected.clear()
    }
}

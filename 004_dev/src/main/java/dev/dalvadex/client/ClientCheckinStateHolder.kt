/*
 * Holds the latest client check-in state and replaces it wholesale from JSON. If parsing yields
 * null or throws, the state becomes a default ClientCheckinState rather than keeping the previous
 * one.
 */
package dev.dalvadex.client

import com.google.gson.Gson

import dev.dalvadex.network.ClientCheckinState

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object ClientCheckinStateHolder {
    @Volatile
    var state: ClientCheckinState = ClientCheckinState()

    private val gson = Gson()

    fun parse(json: String) {
        state = try {
            gson.fromJson(json, ClientCheckinState::class.java) ?: ClientCheckinState()
        } catch (e: Exception) {
            ClientCheckinState()
        }
    }
}

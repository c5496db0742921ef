/*
 * Sends a named action with a JSON body to the server as a StActionPayload; runCatching swallows
 * any exception the send throws.
 */
package dev.zalmevex.client

import dev.zalmevex.network.StActionPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/** ร่าง action payload แล้วยิงไปเซิร์ฟ (no-op ถ้าเซิร์ฟไม่มีฝั่งเกม) */
@Environment(EnvType.CLIENT)
object StNet {
    fun send(action: String, body: com.google.gson.JsonObject = com.google.gson.JsonObject()) {
        runCatching { ClientPlayNetworking.send(StActionPayload.of(action, body.toString())) }
    }

    /**
     * The builder receives one body as both receiver and argument, so callers can use either this
     * or it.
     */
    fun send(action: String, build: com.google.gson.JsonObject.(com.google.gson.JsonObject) -> Unit) {
        val body = com.google.gson.JsonObject()
        body.build(body)
        send(action, body)
    }
}

package dev.galnonia

import dev.galnonia.network.CasinoActionPayload
import dev.galnonia.network.CasinoAssetChunkPayload
import dev.galnonia.network.CasinoAssetRequestPayload
import dev.galnonia.network.CasinoDataPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.security.MessageDigest
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2338
import net.minecraft.class_310

/** The host booted once for a test class, and the casino server's side: its data and its asset stream. */
internal object CasinoSession {
    /**
     * This collects what the host prints. `run` clears it first, so it returns only that batch's
     * output.
     */
    private val out = ByteArrayOutputStream()
    private lateinit var host: Host

    val model = bytes("bacarat.bbmodel")
    val chip = bytes("chip.bbmodel")
    val skin = bytes("dealer.png")

    fun boot() {
        // Starting with an empty cache makes the first sync download every file.
        File("config/galnonia-cache").deleteRecursively()   // the cache lies under the working directory, as in the game
        Host.out = PrintStream(out, true, Charsets.UTF_8)
        host = Host.start(Files.createTempDirectory("galnonia"), false)
    }

    fun run(vararg commands: String): String {
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /**
     * The payload is delivered to the client as if it came from the casino server.
     */
    fun data(kind: String, json: String) { ClientPlayNetworking.deliver(CasinoDataPayload.of(kind, json)) }

    /** The casino actions sent since the start, as action and JSON. */
    fun actions(): List<Pair<String, String>> = Wire.SENT_PAYLOADS.filterIsInstance<CasinoActionPayload>().map { it.action to it.json }

    fun sha1(b: ByteArray): String = MessageDigest.getInstance("SHA-1").digest(b).joinToString("") { "%02x".format(it) }

    fun asset(kind: String, name: String, b: ByteArray) = """{"kind":"$kind","name":"$name","sha1":"${sha1(b)}","size":${b.size}}"""

    const val SPOTS = """[{"id":"p","name":"Player","mult":"1:1","desc":"Player hand wins","min":100,"max":50000}]"""

    /** The table model, both chips and the dealer skin, with the Player spot. */
    val fullSet = """{"spots":$SPOTS,"symbol":":pokedollar:","dealerSkin":"dealer.png","assets":[${asset("model", "bacarat.bbmodel", model)},""" +
        """${asset("model", "chip_1000.bbmodel", chip)},${asset("model", "chip_100.bbmodel", chip)},${asset("skin", "dealer.png", skin)}]}"""

    /** Announces [manifest], then ticks, answering each request the client sends with the file in two chunks. */
    fun sync(manifest: String = fullSet) {
        // The requests are read again on each tick, because new ones are appended to the sent
        // payloads.
        val asked = { Wire.SENT_PAYLOADS.filterIsInstance<CasinoAssetRequestPayload>() }
        // Requests made before this sync are skipped, and only those after it are answered.
        var answered = asked().size
        data("assets", manifest)
        // Both chips use the same bytes, so they share one hash and one download.
        val files = listOf(model, chip, skin).associateBy { sha1(it) }
        // Twelve ticks bound the wait, and a tick with no new request does nothing.
        repeat(12) {
            run("tick")
            // At most one request is answered per tick.
            val sha = asked().getOrNull(answered)?.sha1 ?: return@repeat
            answered++
            val b = files.getValue(sha)
            // For a 9-byte file, bytes 0-3 go at offset 0 and bytes 4-8 at offset 4, and both
            // chunks carry the full size of 9.
            val half = b.size / 2
            ClientPlayNetworking.deliver(CasinoAssetChunkPayload(sha, 0, b.size, b.copyOfRange(0, half)))
            ClientPlayNetworking.deliver(CasinoAssetChunkPayload(sha, half, b.size, b.copyOfRange(half, b.size)))
        }
    }

    /** The blocks the server's world holds within a table's reach of [p]. */
    fun blocksNear(p: class_2338): Map<class_2338, String> = class_310.method_1551().serverWorld.blocks()
        .filterKeys { Math.abs(it.x() - p.x()) <= 5 && Math.abs(it.z() - p.z()) <= 5 && it.y() - p.y() in 0..3 }
        .mapValues { it.value.method_26204().toString() }

    /**
     * The files are test resources next to this class, and a missing one fails at load.
     */
    private fun bytes(name: String) = CasinoSession::class.java.getResourceAsStream(name)!!.use { it.readBytes() }
}

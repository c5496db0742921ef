package dev.gardaren

import dev.gardaren.network.TournamentActionPayload
import dev.gardaren.network.TournamentOpenPayload
import dev.gardaren.network.TournamentSyncPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/** The host as the start boots it, with what it prints kept per command; clicks go to drawn labels. */
class TournamentHost(gameDir: Path) {
    /**
     * Each command's output is cut out of this one buffer, so it must be in place before the host
     * boots.
     */
    private val out = ByteArrayOutputStream()
    val host: Host

    init {
        // Set before start so boot output also lands in the buffer; autoflush pushes each line out
        // before it is read back.
        Host.out = PrintStream(out, true, Charsets.UTF_8)
        host = Host.start(gameDir, false)
    }

    fun command(line: String): String {
        // Emptied first so the returned text holds only this command's output.
        out.reset()
        host.command(line)
        return out.toString(Charsets.UTF_8)
    }

    /**
     * trimIndent lets a test spread the JSON over indented lines.
     */
    fun open(screen: String, json: String) = ClientPlayNetworking.deliver(TournamentOpenPayload(screen, json.trimIndent()))
    fun sync(kind: String, json: String) = ClientPlayNetworking.deliver(TournamentSyncPayload(kind, json.trimIndent()))

    fun screen() = command("screen")

    /** Clicks inside the [nth] text drawn that reads [label] exactly (buttons draw their label upper-cased). */
    fun click(label: String, nth: Int = 0, button: Int = 0): String {
        // Coordinates may be negative; the +1 on each puts the click just inside the label's
        // top-left corner.
        val at = Regex("text \"" + Regex.escape(label) + "\" at (-?\\d+),(-?\\d+)").findAll(screen()).toList()
        val m = at.getOrNull(nth) ?: error("\"$label\" not drawn:\n" + screen())
        return command("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1} $button")
    }

    /** The tournament actions the client sent, as "action json". */
    fun actions() = Wire.SENT_PAYLOADS.filterIsInstance<TournamentActionPayload>().map { "${it.action} ${it.jsonData}" }
}

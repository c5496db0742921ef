package dev.lorleza

import dev.lorleza.client.WkClientState
import dev.lorleza.client.WkLang
import dev.lorleza.network.WkActionPayload
import dev.lorleza.network.WkDataPayload
import dev.lorleza.network.WkPackets
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/**
 * The host as the start boots it, with a resource pack holding a few Cobblemon lang lines; clicks go
 * to drawn labels. Each boot is a new game start: no screen open, no wiki state left from the last
 * session, and the once-only payload registration runs again.
 */
class WikiHost(gameDir: Path) {
    private val out = ByteArrayOutputStream()
    val host: Host

    init {
        // The Thai file has only the type line, while the English one also has the ability. The
        // two languages therefore differ in which keys they hold.
        val lang = gameDir.resolve("resourcepacks/lang/assets/cobblemon/lang")
        Files.createDirectories(lang)
        Files.writeString(lang.resolve("en_us.json"), """{"cobblemon.type.electric":"Electric","cobblemon.ability.static":"Static"}""")
        Files.writeString(lang.resolve("th_th.json"), """{"cobblemon.type.electric":"ไฟฟ้า"}""")
        // The static "done" flag is reset by reflection, so payload registration runs again on
        // this boot. Without the reset, a second WikiHost in the same JVM would skip it.
        WkPackets::class.java.getDeclaredField("done").apply { isAccessible = true }.setBoolean(null, false)
        WkLang.thai = true
        // Wiki and language state are cleared before Host.start, so nothing from the last session
        // is drawn.
        WkClientState.clear()
        WkLang.clear()
        Host.out = PrintStream(out, true, Charsets.UTF_8)
        // No screen is open when the host boots.
        class_310.method_1551().method_1507(null)
        host = Host.start(gameDir, false)
    }

    fun command(vararg lines: String): String {
        out.reset()
        lines.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /**
     * This delivers straight to the client handler rather than through a host command, so it
     * prints nothing.
     */
    fun data(kind: String, json: String) = ClientPlayNetworking.deliver(WkDataPayload.of(kind, json))

    fun screen() = command("screen")

    /** Clicks inside the [nth] text drawn that reads [label]. */
    fun click(label: String, nth: Int = 0): String {
        // Unlike Ev.click, nth counts from 0 here.
        val at = Regex("text \"" + Regex.escape(label) + "\" at (-?\\d+),(-?\\d+)").findAll(screen()).toList()
        val m = at.getOrNull(nth) ?: error("\"$label\" not drawn:\n" + screen())
        return command("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}")
    }

    /** The wiki actions the client sent, as "action json". */
    fun actions() = Wire.SENT_PAYLOADS.filterIsInstance<WkActionPayload>().map { "${it.action} ${it.json}" }

    companion object {
        /**
         * The index has four species in two regions, with grass in both regions.
         */
        const val INDEX = """{"ok":true,"regions":[{"id":"kanto","label":"Kanto"},{"id":"johto","label":"Johto"}],"types":["grass","fire","electric"],
            "mon":[{"k":"bulbasaur","n":1,"d":"Bulbasaur","t":["grass"],"r":["kanto"]},{"k":"charmander","n":4,"d":"Charmander","t":["fire"],"r":["kanto"]},
            {"k":"pikachu","n":25,"d":"Pikachu","t":["electric"],"r":["kanto"]},{"k":"chikorita","n":152,"d":"Chikorita","t":["grass"],"r":["johto"]}]}"""
        /**
         * The form with an empty ID comes first in the list.
         */
        const val PIKACHU = """{"k":"pikachu","form":"","n":25,"d":"Pikachu","forms":[{"id":"","label":""},{"id":"cosplay","label":"Cosplay"}],
            "types":["electric"],"abilities":[{"n":"static"}],"spawns":[{"id":"p1","bucket":"common","level":"5-9","context":"grounded","biomeCount":3}]}"""

        /** Opens the wiki with the index and the caught list in. */
        fun opened(gameDir: Path): WikiHost = WikiHost(gameDir).apply {
            // The wiki is opened before the index and caught list arrive.
            data("open", "{}")
            data("index", INDEX)
            data("caught", """{"c":["pikachu"]}""")
        }
    }
}

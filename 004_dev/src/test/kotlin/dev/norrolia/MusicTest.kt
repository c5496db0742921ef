/*
 * Tests the music feature end to end: the popup choice stored in norrolia.json, playback from the
 * world and battle playlists, event overrides, the admin playlist editor, and song downloads into
 * a cache. The companion starts a local file server with throttled sending and points the settings
 * at it before any test runs. Each test then resets the session, receives music data and clicks
 * drawn labels; sound lines in the host output show what starts and stops.
 */
package dev.norrolia

import dev.melrito.Session
import dev.norrolia.network.MusicActionPayload
import host.imageserver.ImageServer
import java.nio.file.Files
import net.fabricmc.loader.api.FabricLoader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class MusicTest {
    @BeforeEach
    fun fresh() = Session.reset()

    /**
     * Forwards to Session.run so tests read their output the same way.
     */
    private fun run(vararg lines: String) = Session.run(*lines)

    /** The server's music data (everyone gets it). */
    private fun music() = run("recv MusicDataPayload music ${Session.at(MUSIC)}")

    /** Clicks inside the text drawn that reads [label]; [dx] moves the click right along its row. */
    private fun click(label: String, dx: Int = 0): String {
        val drawn = Session.screen()
        val m = Regex("text \"" + Regex.escape(label) + "\" at (-?\\d+),(-?\\d+)").find(drawn) ?: error("$label not drawn:\n$drawn")
        // The click lands one pixel inside the label, moved right by dx.
        return run("click ${m.groupValues[1].toInt() + 1 + dx} ${m.groupValues[2].toInt() + 1}")
    }

    /** The server pops up the music question; the player answers [label]. */
    private fun choose(label: String): String = run("recv MusicDataPayload popup {}") + click(label) + run("tick", "tick")

    /** The playlist editor of the battle playlist, opened from the admin screen. */
    private fun battleEditor() {
        run("recv MusicDataPayload admin ${Session.at(MUSIC)}")
        // BATTLE (1) is the battle playlist with its one song.
        click("BATTLE (1)")
    }

    /** Clicks into the volume field (drawn as [shown]) and types [text] in place of it. */
    private fun volume(shown: String, text: String) {
        click(shown)
        // key 269 comes first, then one key 259 for each shown character, before the new text is
        // typed.
        run("key 269", *Array(shown.length) { "key 259" }, "type $text")
    }

    @Test
    fun popupMusicOnPlaysTheWorldsPlaylistAndStreamerModeSilencesIt() {
        // Streamer mode first, so the music data alone starts no song.
        choose("✦ STREAMER MODE")
        music()
        // Music on plays the first overworld song at that playlist's volume 1.0.
        assertTrue(choose("♪ MUSIC ON").contains("sound norrolia:music/aaa111 volume 1.0"))
        assertTrue(Files.readString(settings()).contains("\"choice\": \"MUSIC_ON\""))
        assertTrue(choose("✦ STREAMER MODE").contains("sound stopped norrolia:music/aaa111"))
        // Escape closes the popup and keeps the choice made before
        val closed = run("recv MusicDataPayload popup {}", "close", "tick")
        // Closing the popup neither starts nor stops a sound.
        assertTrue(closed.contains("screen closed: MusicPopupScreen") && !closed.contains("sound"), closed)
        assertTrue(Files.readString(settings()).contains("\"choice\": \"STREAMER\""))
    }

    @Test
    fun adminEditsThePlaylistAndSavesItWithTheVolumeClamped() {
        battleEditor()
        // Adds Route 1, removes Wild Battle, turns shuffle on and types 5 as the volume.
        click("§fRoute 1")
        click("§f1. Wild Battle")
        click("SHUFFLE: OFF")
        volume("0.5", "5")
        click("✔ SAVE")
        assertTrue(Session.screen().contains("ส่งบันทึกแล้ว"))
        // The volume 5 is saved as 2.0, and the overworld playlist goes out unchanged.
        assertEquals(listOf(MusicActionPayload("save", """{"battlePlaylist":{"songs":["aaa111"],"volume":2.0,"shuffle":true},""" +
            """"dimensionPlaylists":{"minecraft:overworld":{"songs":["aaa111","bbb222"],"volume":1.0,"shuffle":false}}}""")),
            Session.sent<MusicActionPayload>())
    }

    @Test
    fun anEventForcesItsContextsMusicUntilItClearsIt() {
        choose("✦ STREAMER MODE")
        music()
        choose("♪ MUSIC ON")
        val forced = run("recv EvDataPayload music {\"ctx\":\"battle\"}", "tick")
        // The battle context stops the world song and plays ccc333 at the battle volume 0.5.
        assertTrue(forced.contains("sound stopped norrolia:music/aaa111") && forced.contains("sound norrolia:music/ccc333 volume 0.5"), forced)
        // a blank context clears it: back to the world's playlist, on to its next song
        val back = run("recv EvDataPayload music {\"ctx\":\"\"}", "tick")
        // With the context cleared, play goes on with bbb222, the next overworld song.
        assertTrue(back.contains("sound stopped norrolia:music/ccc333") && back.contains("sound norrolia:music/bbb222 volume 1.0"), back)
    }

    @Test
    fun songsDownloadIntoTheCacheAndAMissingOneStaysUncached() {
        battleEditor()
        click("§fRoute 1")
        click("§fMissing Song")
        val s = Session.screen()
        // Route 1 has a file and shows the check mark; Missing Song has none on the server and
        // shows the dot.
        assertTrue(s.contains("text \"§a✔\" at 288,96") && s.contains("text \"§8·\" at 288,147"), s)
        // Downloads land in norrolia-music next to the settings file.
        assertTrue(Files.isRegularFile(settings().resolveSibling("norrolia-music/aaa111.ogg")))
        // a song still coming shows how far it is
        click("§fBig Song")
        // Big Song is 40000 bytes at 4000 bytes a second, about 10 s, so a percentage shows.
        assertTrue(Regex("text \"§e\\d+%\" at 288,164").containsMatchIn(Session.screen()), Session.screen())
    }

    @Test
    fun aSongThatFailsToDownloadGivesWayToTheNext() {
        choose("✦ STREAMER MODE")
        // ddd444 has no file on the server, so it fails and ccc333 plays.
        run("recv MusicDataPayload music " + MUSIC.replace("\"songs\":[\"ccc333\"]", "\"songs\":[\"ddd444\",\"ccc333\"]"))
        choose("♪ MUSIC ON")
        val played = run("battle b1 false false", "tick", "tick", "tick")
        assertTrue(played.contains("sound norrolia:music/ccc333 volume 0.5"), played)
    }

    @Test
    fun aBattlePlaysTheBattlePlaylistAndAPreviewPlaysEvenInStreamerMode() {
        choose("✦ STREAMER MODE")
        music()
        choose("♪ MUSIC ON")
        assertTrue(run("battle b1 false false", "tick", "tick").contains("sound norrolia:music/ccc333 volume 0.5"))
        // battle none ends the battle and stops its song.
        assertTrue(run("battle none", "tick").contains("sound stopped norrolia:music/ccc333"))
        choose("✦ STREAMER MODE")
        battleEditor()
        // dx 204 reaches the row's preview control, which plays even in streamer mode.
        val preview = click("§fPallet Town", 204) + run("tick", "tick")
        assertTrue(preview.contains("sound norrolia:music/bbb222 volume 1.0"), preview)
        // The stop mark shows while the preview plays; a second click stops it.
        assertTrue(Session.screen().contains("text \"§c■\" at 315,113"))
        assertTrue(click("§fPallet Town", 204).contains("sound stopped norrolia:music/bbb222"))
    }

    @Test
    fun escapeKeepsTheTypedVolumeWithoutSendingAndBadTextSavesAsOne() {
        battleEditor()
        volume("0.5", "0.8")
        // Escape goes back to the admin screen and sends nothing.
        run("close")
        assertTrue(Session.screen().startsWith("MusicAdminScreen"))
        assertTrue(Session.sent<MusicActionPayload>().isEmpty())
        click("BATTLE (1)")
        // The field shows 0.8 again, the value kept from before; text x saves as volume 1.0.
        volume("0.8", "x")
        click("✔ SAVE")
        assertTrue(Session.sent<MusicActionPayload>().single().json.contains(""""volume":1.0,"shuffle":false},"dimension"""))
    }

    companion object {
        /**
         * Five songs; only ddd444 has no file on the server.
         */
        const val MUSIC = """{"config":{"battlePlaylist":{"songs":["ccc333"],"volume":0.5,"shuffle":false},""" +
            """"dimensionPlaylists":{"minecraft:overworld":{"songs":["aaa111","bbb222"],"volume":1.0,"shuffle":false}}},""" +
            """"songs":[{"hash":"aaa111","name":"Route 1"},{"hash":"bbb222","name":"Pallet Town"},{"hash":"ccc333","name":"Wild Battle"},""" +
            """{"hash":"ddd444","name":"Missing Song"},{"hash":"big555","name":"Big Song"}]}"""

        private fun settings() = FabricLoader.getInstance().configDir.resolve("norrolia.json")

        /**
         * Runs once when MusicTest is loaded, before any test.
         */
        init {
            // the music host sends 4000 bytes a second: the small songs land at once, the big one takes 10 s
            val dir = Files.createTempDirectory("music")
            // Each small song is 400 bytes.
            listOf("aaa111", "bbb222", "ccc333").forEach { Files.write(dir.resolve(it), ByteArray(400)) }
            Files.write(dir.resolve("big555"), ByteArray(40_000))
            // port() reports the port the file server listens on.
            val server = ImageServer.start(dir, 0, 4000)
            Session.reset()
            Files.createDirectories(settings().parent)
            // musicUrl sends downloads to this local file server.
            Files.writeString(settings(), """{"musicUrl":"http://127.0.0.1:${server.port()}"}""")
        }
    }
}

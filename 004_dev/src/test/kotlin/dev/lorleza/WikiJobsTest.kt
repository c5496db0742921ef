/*
 * Tests the wiki client one job at a time. Each test boots a fresh WikiHost in its own temp game
 * folder and feeds data frames as the server would. It then clicks drawn labels and checks the
 * screen text and the wiki actions sent. Most tests start from WikiHost.opened, which already
 * holds the four-Pokémon index and a caught list with only Pikachu.
 */
package dev.lorleza

import dev.lorleza.client.WkClientState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** One test per wiki job: the server's frames in, the screens used, what shows and what is sent. */
class WikiJobsTest {
    /**
     * A new folder for each test, where WikiHost writes its lang pack.
     */
    @TempDir
    lateinit var gameDir: Path

    @Test
    fun openShowsTheWikiOnceAndAsksForTheCaughtList() {
        val w = WikiHost(gameDir)
        // "{}" in hex, twice: the second "open" finds the wiki already showing.
        val out = w.command("recv WkDataPayload open 7b7d", "recv WkDataPayload open 7b7d")
        // Two opens give one screen and one sound, and the caught list is asked for once.
        assertEquals(1, Regex("screen opened: WkMainScreen").findAll(out).count())
        assertEquals(1, Regex("sound cobblemon:pc.on").findAll(out).count())
        assertEquals(listOf("caught {}"), w.actions())
        assertTrue(w.screen().contains("กำลังโหลดข้อมูล"))
    }

    @Test
    fun mainListSearchesFiltersAndCountsCaught() {
        val w = WikiHost.opened(gameDir)
        // An index of 4 with 1 caught, Pikachu.
        assertTrue(w.screen().contains("§74 ตัว · §aจับแล้ว 1"))
        w.click("Status")
        w.click("ยังไม่จับ")
        w.command("click 600 300")
        val missing = w.screen()
        assertFalse(missing.contains("Pikachu"))
        // Filtering out the caught Pikachu leaves 4 − 1 = 3.
        assertTrue(missing.contains("§73 ตัว"))
        w.click("Status: ยังไม่..")
        w.click("ล้าง")
        w.command("click 600 300")
        w.click("ค้นหา: ชื่อ ..")
        w.command("type chik")
        // chik matches only Chikorita.
        assertTrue(w.screen().contains("§71 ตัว"))
    }

    @Test
    fun detailRequestsItsFormsAndServesRepeatsFromTheCache() {
        val w = WikiHost.opened(gameDir)
        w.click("Pikachu")
        w.data("detail", WikiHost.PIKACHU)
        assertTrue(w.screen().contains("#0025 Pikachu"))
        w.click("SPAWNS")
        assertTrue(w.screen().contains("Wild Spawns (1)"))
        w.click("COSPLAY")
        w.data("detail", WikiHost.PIKACHU.replace("\"form\":\"\"", "\"form\":\"cosplay\""))
        w.click("ปกติ")
        // Going back to the normal form adds no request, as it comes from the cache; › then asks
        // for Chikorita, which follows Pikachu in the index.
        w.click("›")
        assertEquals(listOf("caught {}", """detail {"k":"pikachu","form":""}""", """detail {"k":"pikachu","form":"cosplay"}""",
            """detail {"k":"chikorita","form":""}"""), w.actions())
    }

    @Test
    fun spawnEntryListsItsBiomes() {
        val w = WikiHost.opened(gameDir)
        w.click("Pikachu")
        w.data("detail", WikiHost.PIKACHU)
        w.click("SPAWNS")
        w.click("§8[ ดูไบโอมทั้งหมด 3 ]")
        w.data("spawnbiomes", """{"k":"pikachu","id":"p1","total":3,"biomes":["minecraft:forest","minecraft:plains"]}""")
        val s = w.screen()
        // Two biomes are listed out of a total of 3, so 3 − 2 = 1 more is noted, and
        // minecraft:forest shows as Forest.
        assertTrue(s.contains("\"Forest\"") && s.contains("และอีก 1 ไบโอม"))
        assertEquals("""spawnbiomes {"k":"pikachu","id":"p1"}""", w.actions().last())
    }

    @Test
    fun whatSpawnsHereShowsTheBiomeAndPicksAnother() {
        val w = WikiHost.opened(gameDir)
        w.click("ไบโอมนี้มีอะไรเกิด")
        w.data("biomelist", """{"here":"minecraft:forest","biomes":["minecraft:forest","minecraft:desert"]}""")
        w.data("biome", """{"b":"minecraft:forest","total":1,"mon":[{"k":"pikachu","n":25,"d":"Pikachu","bucket":"rare","level":"5"}]}""")
        assertTrue(w.screen().contains("§70025 §fPikachu"))
        w.click("เปลี่ยนไบโอม")
        w.click("Desert")
        // drop(1) skips the opening caught request.
        assertEquals(listOf("biome {}", "biomelist {}", """biome {"b":"minecraft:desert"}"""), w.actions().drop(1))
    }

    @Test
    fun adminTogglesTheDatapackFormsSetting() {
        val w = WikiHost.opened(gameDir)
        assertFalse(w.screen().contains("ADMIN"))
        w.data("admin", """{"op":true,"showDatapackFormChanges":false}""")
        w.click("ADMIN")
        // The switch shows OFF from the admin frame, and clicking it sends the flipped value,
        // true.
        w.click("OFF")
        assertTrue(w.screen().contains("บันทึกแล้ว"))
        assertEquals("""config {"k":"showDatapackFormChanges","v":true}""", w.actions().last())
    }

    @Test
    fun serverStatusIsShownWhileThereIsNoIndex() {
        val w = WikiHost(gameDir)
        w.data("open", "{}")
        w.data("status", """{"code":"building"}""")
        assertTrue(w.screen().contains("กำลังอ่านข้อมูลจากเซิร์ฟเวอร์"))
        w.data("status", """{"code":"notfound","a":"missingno"}""")
        assertTrue(w.screen().contains("ไม่พบข้อมูลของ missingno"))
    }

    @Test
    fun englishToggleSwitchesTheTexts() {
        val w = WikiHost.opened(gameDir)
        w.click("Type")
        // Thai is on, so the type name comes from th_th.json; after ENG it comes from en_us.json,
        // and the count reads 4 entries.
        assertTrue(w.screen().contains("\"ไฟฟ้า\""))
        w.command("click 600 300")
        w.click("ENG")
        w.click("Type")
        val s = w.screen()
        assertTrue(s.contains("\"Electric\"") && s.contains("4 entries"))
    }

    @Test
    fun disconnectClearsTheWiki() {
        val w = WikiHost.opened(gameDir)
        assertTrue(WkClientState.index != null)
        w.command("quit")
        // Disconnecting clears both the index and the caught list.
        assertNull(WkClientState.index)
        assertTrue(WkClientState.caught.isEmpty())
    }
}

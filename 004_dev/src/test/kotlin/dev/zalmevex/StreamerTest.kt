/*
 * Drives the streamer screens by delivering server messages as StDataPayload through
 * ClientPlayNetworking, then clicking, typing and pressing keys at fixed screen coordinates. What
 * the client sends back is read from Wire.SENT_PAYLOADS, filtered to StActionPayload by action
 * name and parsed as JSON, so each test checks the exact requests that a user flow produces. The
 * OPEN and ADMIN fixtures hold the player view and the admin view that the tests start from. The
 * badge test checks how live markers are added to names in the tab list.
 */
package dev.zalmevex

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.zalmevex.client.LiveBadge
import dev.zalmevex.network.StActionPayload
import dev.zalmevex.network.StDataPayload
import host.Wire
import java.io.IOException
import java.util.Optional
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2583
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StreamerTest : dev.melrito.HostTest() {

    /**
     * Wraps a kind and a JSON string into the payload the server would send and hands it to the
     * client's handler.
     */
    private fun recv(kind: String, json: String) = ClientPlayNetworking.deliver(StDataPayload.of(kind, json))

    /**
     * Every recorded payload with that action is parsed, so single() also fails when the action
     * went out more than once.
     */
    private fun sent(action: String): List<JsonObject> =
        Wire.SENT_PAYLOADS.filterIsInstance<StActionPayload>().filter { it.action == action }.map { JsonParser.parseString(it.json).asJsonObject }

    @Test
    fun streamerBindsAndUnbindsALiveLink() {
        recv("open", OPEN)
        // Opening the streamer screen sends one refresh request straight away.
        assertEquals(1, sent("refresh").size)
        val shown = run("screen")
        // Player's 18000 seconds rank second, behind Alice's 36000 in the OPEN standings.
        assertTrue(shown.contains("OFFLINE") && shown.contains("§7ช่องล่าสุด §fOldChan") && shown.contains("§72. §6Player"))
        // The first unclaimed tier is the 60-minute one, so its ender pearl is the item shown.
        assertTrue(shown.contains("item 1 minecraft:ender_pearl") && shown.contains("§7+1"))

        // Pressing bind with an empty link field shows an error line; the single() check on bind
        // below proves that this press sent nothing.
        assertTrue(run("click 179 211", "screen").contains("§cวางลิงค์ไลฟ์ก่อน"))
        run("click 150 192", "type https://twitch.tv/player", "click 179 211", "click 372 287")
        // The URL goes out exactly as it was typed.
        assertEquals("https://twitch.tv/player", sent("bind").single()["url"].asString)
        assertEquals(1, sent("admin_open").size)

        recv("toast", """{"message":"§aผูกช่อง player แล้ว"}""")
        // The state lists one tier and it is claimed, which the screen reports as all of today's
        // tiers being done.
        recv("state", """{"live":true,"channel":"player","platform":"Twitch","title":"[SKY] Player","viewers":42,"daySeconds":3700,"tiers":[{"minutes":60,"claimed":true}]}""")
        val live = run("screen")
        assertTrue(live.contains("● LIVE") && live.contains("§7คนดู §f42") && live.contains("§aผูกช่อง player แล้ว"))
        assertTrue(live.contains("§aรับครบทุกชั้นของวันนี้แล้ว"))
        // A state message padded to 9 shl 20 characters makes building or reading the payload
        // throw an IOException.
        assertThrows(IOException::class.java) { StDataPayload.of("state", """{"title":"${"x".repeat(9 shl 20)}"}""").json }
        run("click 179 206")
        assertEquals(1, sent("unbind").size)
    }

    @Test
    fun adminTabsEditRewardsSettingsAndPlayers() {
        recv("admin", ADMIN)
        // Bob's session is marked test in ADMIN, so his row carries the test tag.
        assertTrue(run("screen").contains("§8● §fBob §7bobby §d[TEST]"))
        // These clicks stop Alice's session and delete the 60-minute tier, and each of those
        // actions must go out exactly once.
        run("click 470 107", "click 192 85", "click 475 121", "click 420 103")
        assertEquals("11111111-1111-1111-1111-111111111111", sent("admin_stop").single()["uuid"].asString)
        assertEquals(60, sent("admin_del_tier").single()["minutes"].asInt)

        // a tier needs a positive minute count before it saves
        assertTrue(run("click 230 108", "key 259", "key 259", "click 431 265", "screen").contains("§cใส่จำนวนนาทีให้ถูกต้อง"))
        // The saved tier reports the new 45 minutes alongside the 30 it was opened with; the
        // 30-minute tier had one reward in ADMIN, but the save carries none after the click at 466
        // 143.
        run("click 230 108", "type 45", "click 466 143", "click 431 265")
        val tier = sent("admin_save_tier").single()
        assertEquals(45, tier["minutes"].asInt)
        assertEquals(30, tier["originalMinutes"].asInt)
        assertEquals(0, tier["rewards"].asJsonArray.size())

        run("click 327 85", "click 330 104", "click 391 287", "click 394 85", "click 200 103", "click 475 121")
        val config = sent("admin_save_config").single()
        // Only enabled changed; the title prefix is sent as it was.
        assertFalse(config["enabled"].asBoolean)
        assertEquals("SKY", config["titlePrefix"].asString)
        assertEquals(1, sent("admin_history").size)
        assertFalse(sent("admin_ban").single()["banned"].asBoolean)

        recv("history", """{"uuid":"11111111-1111-1111-1111-111111111111","name":"Alice","bound":true,"channel":"alice_tv","platform":"Twitch","daySeconds":5400,"weekSeconds":36000,"history":[{"day":"2026-12-12","seconds":5400,"platform":"Twitch","channel":"alice_tv","peakViewers":150}]}""")
        // The history's 5400 day seconds are shown as 90 minutes, 5400 / 60.
        assertTrue(run("screen").contains("§e90 น. §7· คนดูสูงสุด §f150"))
        // The minutes field is cleared with two backspaces and set to 30, so the save sends 1800
        // day seconds (30 × 60) and asks for claims to be reset.
        run("click 420 89", "click 200 135", "key 259", "key 259", "type 30", "click 141 150", "click 453 155")
        assertEquals(1, sent("admin_unbind").size)
        val seconds = sent("admin_set_seconds").single()
        assertEquals(1800, seconds["daySeconds"].asInt)
        assertTrue(seconds["resetClaims"].asBoolean)
    }

    @Test
    fun weeklyTabScrollsToTheLastRank() {
        // Raising weeklyTop from 3 to 15 makes the weekly tab list 15 ranks, which is what the
        // scroll to the end needs to reach.
        recv("admin", ADMIN.replace("\"weeklyTop\":3", "\"weeklyTop\":15"))
        run("click 260 85", "screen", "scroll 300 200 -20")
        // The screen is redrawn ten times over about half a second after the scroll, and only then
        // are positions read.
        repeat(10) { Thread.sleep(50); run("screen") }
        // The last EDIT label drawn after scrolling to the end is taken as rank 15's, and its
        // drawn position is used as the click target.
        val edit = Regex("text \"EDIT\" at (\\d+),(\\d+)").findAll(run("screen")).last().groupValues
        assertTrue(run("click ${edit[1]} ${edit[2]}", "screen").contains("รางวัลอันดับ 15"))
    }

    @Test
    fun badgesMarkLiveStreamersInTheTabList() {
        val alice = UUID(0, 1); val bob = UUID(0, 2)
        // A live entry may be an object with a uuid or a bare uuid string; the entry that is not a
        // UUID is skipped without stopping the rest.
        recv("badges", """{"tab":true,"frameMs":100,"live":[{"uuid":"$alice","name":"Alice","url":"https://x"},"$bob","not-a-uuid"]}""")
        assertTrue(LiveBadge.isLive(alice) && LiveBadge.isLive(bob))
        val badged = LiveBadge.decorate(class_2561.method_43470("Alice"), alice)!!
        val parts = ArrayList<String>()
        // The visitor records each text piece with its style and returns empty to keep the walk
        // going.
        badged.method_27658({ style, s -> parts.add("$s|$style"); Optional.empty<Unit>() }, class_2583.field_24360)
        assertEquals("Alice", parts.first().substringBefore('|'))
        assertTrue(parts.last().contains("font=zalmevex:live") && parts.last()[0] in '\ue010'..'\ue012')
        assertNull(LiveBadge.decorate(class_2561.method_43470("Carol"), UUID(0, 3)))

        // A new badges message replaces both the live set and the tab flag: Alice stays live but
        // gets no badge while tab is off, and Bob, now left out, is no longer live.
        recv("badges", """{"tab":false,"live":["$alice"]}""")
        assertNull(LiveBadge.decorate(class_2561.method_43470("Alice"), alice))
        assertFalse(LiveBadge.isLive(bob))
    }

    companion object {
        /**
         * The player view is offline with a saved channel, 1800 seconds today, admin rights, three
         * standings and three tiers, of which only the 30-minute one is claimed; one reward has no
         * count.
         */
        const val OPEN = """{"live":false,"channel":"","savedChannel":"OldChan","wantTitle":"[SKY] Player","daySeconds":1800,"playerName":"Player","admin":true,"standings":[{"name":"Alice","seconds":36000},{"name":"Player","seconds":18000},{"name":"Bob","seconds":7200}],"tiers":[{"minutes":30,"claimed":true,"rewards":[{"itemSnbt":"{id:\"minecraft:gold_ingot\",count:1}","count":3}]},{"minutes":60,"claimed":false,"rewards":[{"itemSnbt":"{id:\"minecraft:ender_pearl\",count:1}","count":2},{"itemSnbt":"{id:\"minecraft:nope\"}"}]},{"minutes":120,"claimed":false,"rewards":[]}]}"""
        /**
         * The admin view has a config with weeklyTop 3 and tiers of 30 and 60 minutes, two
         * sessions (Alice live, Bob a test session with viewers -1) and two players, of whom
         * Mallory is banned.
         */
        const val ADMIN = """{"config":{"enabled":true,"titlePrefix":"SKY","requireTitlePrefix":true,"minViewers":3,"dailyResetHour":6,"weeklyTop":3,"pollSeconds":60,"tiers":[{"minutes":30,"rewards":[{"itemSnbt":"{id:\"minecraft:gold_ingot\",count:1}","count":3}]},{"minutes":60,"rewards":[]}]},"sessions":[{"uuid":"11111111-1111-1111-1111-111111111111","name":"Alice","channel":"alice_tv","live":true,"test":false,"daySeconds":5400,"viewers":120,"reason":""},{"uuid":"22222222-2222-2222-2222-222222222222","name":"Bob","channel":"bobby","live":false,"test":true,"daySeconds":600,"viewers":-1,"reason":"no prefix"}],"players":[{"uuid":"11111111-1111-1111-1111-111111111111","name":"Alice","channel":"alice_tv","banned":false,"daySeconds":5400,"weekSeconds":36000},{"uuid":"33333333-3333-3333-3333-333333333333","name":"Mallory","channel":"mal","banned":true,"daySeconds":0,"weekSeconds":60}]}"""
    }
}

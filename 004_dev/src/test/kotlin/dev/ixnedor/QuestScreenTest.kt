/*
 * Tests the world-quest screens as the player sees them: the active quest card with its
 * leaderboard, the rest and idle phases, the rewards view and donate quests. Each test sends a
 * view with openUi and reads the printed draw calls of the open screen. It then clicks drawn
 * labels to move on. In the view from active(), the player is third with 20 toward progress 60 of
 * 120.
 */
package dev.ixnedor

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class QuestScreenTest : WqHost() {
    @Test
    fun activeQuestShowsCardLeaderboardWithHeadsAndYourRank() {
        // Puts Alice in the tab list, which is what gives her row a head.
        run("tab Alice")
        state(active(""","texts":{"lbTitle":"&eTop helpers"}"""), openUi = true)
        val s = screen()
        assertTrue(s.startsWith("screen WorldQuestScreen"), s)
        // The player's share of 33.3% is 20 of the 60 progress. The lbTitle text is drawn
        // upper-cased as the leaderboard title.
        listOf("§6Catch day", "§7ประเภท §fจับโปเกม่อน §8· §7นับ §fPikachu", "60 / 120  (50%)", "TOP HELPERS",
            "§ePlayer §a(คุณ)", "#3", "§7ส่วนของคุณ §f33.3%").forEach { assertTrue(s.contains("text \"$it\""), it) }
        // Alice (tab list) and the player have heads; Bob's uuid does not read, so he has none
        assertEquals(3, Regex("texture .*steve.png").findAll(s).count() / 2)
        // a second view with openUi does not open the screen again
        state(active(), openUi = true)
        assertFalse(run("screen").contains("screen opened"))
    }

    @Test
    fun restShowsCountdownChampionAndStreakIdleShowsItsLine() {
        val champ = """{"questName":"Fish day","championName":"Alice","championUuid":"$ALICE"}"""
        // nextStartAtMs 0 has already passed, so the countdown reads 0 seconds. The first two
        // history entries both have Alice as champion, which gives a streak of 2.
        state("""{"phase":"REST","nextStartAtMs":0,"history":[$champ,$champ,{"championName":"Bob"}]}""", openUi = true)
        var s = screen()
        listOf("§7เควสถัดไปเริ่มใน §f0 วิ", "§eFish day", "§6Alice", "§6★ แชมป์ 2 สมัยซ้อน ★").forEach { assertTrue(s.contains("text \"$it\""), it) }
        state("""{"phase":"REST","history":[{"questName":"Q","championName":"Bob"},$champ]}""")
        // When the latest champion is someone else, the previous entry's champion, Alice, is drawn
        // on a line of its own.
        assertTrue(screen().contains("text \"§8ก่อนหน้า: §7Alice\""))
        state("""{"phase":"IDLE"}""")
        s = screen()
        // In IDLE, with no history, both empty-state lines are drawn.
        assertTrue(s.contains("text \"§7ยังไม่มีเควสที่กำลังทำ\"") && s.contains("text \"§8ยังไม่มีเควสที่จบไป\""), s)
    }

    @Test
    fun rewardsListsPayingTiersWithIconsAndCurrency() {
        state(active(quest = """{"name":"Catch day","r1":{"items":[{"itemId":"minecraft:gold_ingot","count":3}],
            "currencyId":"impactor:dollars","amount":500.0},"r2":{"items":[{"itemId":"minecraft:nope"}]},
            "r3":{"items":[]},"tierC":{"currencyId":"impactor:dollars","amount":12.5}}"""), openUi = true)
        click("REWARDS")
        val s = screen()
        assertTrue(s.startsWith("screen WqRewardViewScreen"), s)
        listOf("§6อันดับ 1", "§6+500 dollars", "§eอันดับ 2", "§7ผู้ร่วม >0", "§6+12.5 dollars").forEach { assertTrue(s.contains("text \"$it\""), it) }
        // Tier 3, which has no items, is left out, but tier 2 is still listed. The currency is
        // shown by the part of its id after the colon, for example dollars.
        assertTrue(s.contains("item 3 minecraft:gold_ingot") && !s.contains("อันดับ 3"), s)
        // Leaving the rewards view returns to WorldQuestScreen.
        run("key 256")
        assertTrue(screen().startsWith("screen WorldQuestScreen"))
    }

    @Test
    fun rewardWithATextCountShowsOneItem() {
        state(active(quest = """{"r1":{"items":[{"itemId":"minecraft:gold_ingot","count":"lots"}]}}"""), openUi = true)
        click("REWARDS")
        assertTrue(screen().contains("item 1 minecraft:gold_ingot"))
    }

    @Test
    fun donateQuestShowsItemIconsInfoAndDonateOnlyForOps() {
        val quest = """{"type":"DONATE","donatePoints":{"minecraft:gold_ingot":5,"minecraft:nope":3,"minecraft:egg":2}}"""
        // nope is skipped when the tokens are matched, so [2] becomes the egg. [9] has no item and
        // stays as text.
        state(active(""","questName":"Bring [1] and [2] [9]","questType":"DONATE"""", quest), openUi = true)
        var s = screen()
        assertTrue(s.contains("text \"§6Bring \"") && s.contains("item 1 minecraft:gold_ingot") &&
            s.contains("item 1 minecraft:egg") && s.contains("text \"§6 [9]\""), s)
        // The player is not an op here, so no DONATE button is drawn.
        assertFalse(s.contains("\"DONATE\""))
        click("INFO")
        // 183,110 is where the info page shows the gold ingot, which gets the tooltip.
        s = run("click 183 110", "screen")
        assertTrue(s.contains("text \"§a+5 แต้ม/ชิ้น\"") && s.contains("text \"Egg\"") && s.contains("tooltip at 183,110: Gold Ingot"), s)
        run("key 256")
        state(active(""","questType":"DONATE","isOp":true""", quest))
        click("DONATE")
        assertEquals(listOf("donate"), actions())
        // For an op, DONATE sends the donate action and then closes the screen.
        assertEquals("screen: none", screen().trim())
    }
}

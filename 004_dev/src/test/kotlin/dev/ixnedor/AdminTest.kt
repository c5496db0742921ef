/*
 * Tests the world-quest admin tab on a WqHost: board, quest and queue buttons each send one
 * action, the size slider sends only on release, and queue moves go by index. The config editor
 * saves typed values converted by the kind of the old value and refuses a value that does not fit.
 * The admin fixture is a JSON fragment, beginning with a comma, passed to active().
 */
package dev.ixnedor

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AdminTest : WqHost() {
    private val admin = active(""","isOp":true,"modelNames":["board_a"],
        "presets":[{"id":"q1","name":"Catch day","json":"{\"name\":\"Catch day\"}"},{"id":"q2","name":"Fish day"}],
        "queue":[{"id":"q2","name":"Fish day"},{"id":"q1","name":"Catch day"}],
        "cfgJson":"{\"restMinutes\":30,\"announce\":true,\"texts\":{}}",
        "boards":[{"dim":"minecraft:overworld","x":1,"z":3,"scale":1.5,"tilt":10}]""")

    @Test
    fun adminTabSendsEachActionSlidersOnReleaseAndQueueByIndex() {
        state(admin, openUi = true)
        click("ADMIN")
        val s = screen()
        // Board scale 1.5 and tilt 10 from the boards entry, and the single model name.
        assertTrue(s.contains("text \"1.5\"") && s.contains("text \"10°\"") && s.contains("text \"§8models: board_a\""), s)
        listOf("END QUEST", "PLACE BOARD HERE", "CLEAR BOARDS", "FLIP SIDE", "TEXT BG", "RELOAD").forEach { click(it) }
        val size = Regex("text \"Size\" at (\\d+),(\\d+)").find(s)!!.groupValues
        // Holds a click to the right of the Size label for 60 ms; only one board_scale action,
        // with 2.7, is sent, on release.
        run("click ${size[1].toInt() + 93} ${size[2].toInt() + 4} 0 60")
        // nth 1 is the second preset, q2.
        click("+Q", 1)
        click("✖")
        click("QUEUE (2)")
        click("↑", 1)
        // In the queue of two, "↑" with nth 1 moves index 1 up, and "✖" with nth 0 removes index
        // 0.
        click("✖", 0)
        assertEquals(listOf("force_end", "board_here", "board_clear", "board_flip", "board_bg", "reload", "board_scale 2.7",
            "queue_add q2", "quest_delete q1", "queue_up 1", "queue_remove 0"), actions())
        click("QUESTS")
        click("START")
        assertEquals("start q1", actions().last())
        // START sends the quest and closes the screen.
        assertEquals("screen: none", screen().trim())
    }

    @Test
    fun configSavesTypedValuesByKindAndRefusesABadOne() {
        state(admin, openUi = true)
        click("ADMIN")
        click("CONFIG")
        click("30")
        run("key 269", "key 259", "key 259", "type 45")
        click("true")
        run("key 269", "key 259", "key 259", "key 259", "key 259", "type maybe")
        click("SAVE")
        // "maybe" is refused because announce is a boolean, and nothing is sent.
        assertTrue(screen().contains("text \"§cค่าไม่ถูกต้อง: announce\""))
        assertEquals(emptyList<String>(), actions())
        click("maybe")
        run("key 269", "key 259", "key 259", "key 259", "key 259", "key 259", "type false")
        click("SAVE")
        // The save holds 45 as a number and false as a boolean, matching the kinds in cfgJson.
        assertEquals(listOf("config_save {\"restMinutes\":45,\"announce\":false,\"texts\":{}}"), actions())
        run("key 256")
        assertTrue(screen().startsWith("screen WorldQuestScreen"))
    }
}

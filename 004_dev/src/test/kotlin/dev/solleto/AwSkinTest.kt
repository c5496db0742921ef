/*
 * Checks the two client skin filters on the host's own player: AwArmorSkinFilter.filterArmorSlots
 * blanks armour stacks hidden by a wardrobe flag or by a hide-and-seek round, and AwHuntHide
 * tracks who is hidden from the huntnames message. Each test resets the session and equips fresh
 * head and chest stacks, so the identity checks compare against these exact instances. A null
 * result means the slots pass through unchanged.
 */
package dev.solleto

import dev.melrito.Session
import dev.solleto.client.AwArmorSkinFilter
import dev.solleto.client.AwHuntHide
import java.util.UUID
import moe.plushie.armourers_workshop.core.capability.SkinWardrobe
import moe.plushie.armourers_workshop.core.utils.OpenEquipmentSlot
import net.minecraft.class_1304
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The two mixins are not applied here: what they call runs as they would call it, on the host's player. */
class AwSkinTest {
    private val head = class_1799(class_1802.field_8106)
    private val chest = class_1799(class_1802.field_8695)
    private lateinit var player: class_1309

    @BeforeEach
    fun fresh() {
        Session.reset()
        player = class_310.method_1551().field_1724
        player.method_5673(class_1304.field_6169, head)
        player.method_5673(class_1304.field_6174, chest)
    }

    /**
     * Head and chest as worn, then two empty stacks.
     */
    private fun slots() = listOf(head, chest, class_1799.field_8037, class_1799.field_8037)
    /**
     * Sends the hide list as a huntnames message; with no arguments the list is empty, which ends
     * the round.
     */
    private fun hunt(vararg hidden: UUID) =
        Session.run("recv EvDataPayload huntnames {\"hide\":[${hidden.joinToString(",") { "\"$it\"" }}]}")

    @Test
    fun aWardrobeToggleHidesTheMergedSkinWornInThatSlotOnly() {
        val wardrobe = SkinWardrobe.of(player)
        wardrobe.flags().clear()
        // With no flag set, nothing is filtered and null comes back.
        assertNull(AwArmorSkinFilter.filterArmorSlots(player, slots()))
        wardrobe.flags().set(OpenEquipmentSlot.HEAD.ordinal)
        val shown = AwArmorSkinFilter.filterArmorSlots(player, slots())!!.toList()
        // The HEAD flag blanks only the first slot; the chest keeps the very instance worn.
        assertTrue(shown[0].method_7960())
        assertSame(chest, shown[1])
        // an equal stack that is not the one worn there stays
        assertSame(chest, AwArmorSkinFilter.filterArmorSlots(player, listOf(class_1799(class_1802.field_8106), chest))!!.toList()[1])
        // Leaves no flag set on the player's wardrobe.
        wardrobe.flags().clear()
    }

    @Test
    fun hideAndSeekBlanksEverySlotOfHiddenPlayersWhileItRuns() {
        // A second entity whose UUID is not in the hide list.
        val seeker = class_1309(UUID.randomUUID())
        hunt(player.method_5667())
        assertTrue(AwArmorSkinFilter.filterArmorSlots(player, slots())!!.all { it.method_7960() })
        assertTrue(AwHuntHide.hides(player) && !AwHuntHide.hides(seeker))
        assertEquals(2, AwHuntHide.blank(listOf(head, chest)).count { it.method_7960() })
        val collected = mutableListOf(head, chest)
        // blankWardrobe empties the hidden player's entries in place and keeps the list size.
        AwHuntHide.blankWardrobe(SkinWardrobe.of(player), collected)
        assertTrue(collected.size == 2 && collected.all { it.method_7960() })
        val seekers = mutableListOf(head)
        AwHuntHide.blankWardrobe(SkinWardrobe.of(seeker), seekers)
        assertSame(head, seekers[0])
        // the game ends: nothing is hidden
        hunt()
        assertFalse(AwHuntHide.hides(player))
        assertNull(AwArmorSkinFilter.filterArmorSlots(player, slots()))
    }

    @Test
    fun otherEntitiesAndOwnersStayUntouched() {
        hunt(player.method_5667())
        // An owner that is not an entity gets null even while a round runs.
        assertNull(AwArmorSkinFilter.filterArmorSlots("not an entity", slots()))
        val list = mutableListOf(head)
        // Passing the player rather than its wardrobe leaves the list as it was.
        AwHuntHide.blankWardrobe(player, list)
        assertSame(head, list[0])
    }
}

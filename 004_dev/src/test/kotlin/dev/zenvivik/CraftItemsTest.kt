/*
 * Checks how the client handles custom item definitions sent by the server: their publication to
 * JEI, the names, lore and glint they give stacks, ingredients that match by definition id, clamps
 * on new stacks, and the model files streamed in chunks. Before each test the session is reset and
 * DEFS is delivered as a definition sync, so the ruby, gem and hidden old_helm definitions exist.
 * stack() gives an item carrying a definition id in its custom data and reads it back from slot 1.
 */
package dev.zenvivik

import dev.melrito.Session
import dev.melrito.Session.run
import dev.melrito.Session.screen
import dev.zenvivik.config.ItemDef
import dev.zenvivik.item.CraftItems
import dev.zenvivik.item.DefIngredient
import dev.zenvivik.network.CraftDefSyncPayload
import dev.zenvivik.network.CraftHubPayload
import dev.zenvivik.network.CraftModelChunkPayload
import dev.zenvivik.network.CraftModelManifestPayload
import dev.zenvivik.network.CraftModelReqPayload
import host.Jei
import java.nio.file.Files
import java.security.MessageDigest
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_310
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** Custom items: the server's definitions, their names, previews in JEI, ingredients and models. */
class CraftItemsTest {
    @BeforeEach
    fun fresh() {
        Session.reset()
        ClientPlayNetworking.deliver(CraftDefSyncPayload(DEFS))
    }

    private fun stack(def: String, item: String = "custom"): class_1799 {
        run("give 1 {id:\"zenvivik:$item\",count:1,components:{\"minecraft:custom_data\":{hcraft_def:\"$def\"}}}")
        // Returns the stack the give command just put into slot 1.
        return class_310.method_1551().field_1724.method_31548().method_5438(1)
    }

    @Test
    fun syncedDefinitionsArePublishedToJeiOnePerDefinitionAndReplaced() {
        // The hidden old_helm is not published, and "&" colour codes in names become "§".
        assertEquals("jei item 1 zenvivik:custom \"§bGem\" subtype=gem\njei item 1 zenvivik:custom \"§cRuby\" subtype=ruby\n", run("jei"))
        ClientPlayNetworking.deliver(CraftDefSyncPayload("""[{"id":"ruby","name":"Ruby","slot":"boots"}]"""))
        // A new sync replaces the whole list, and a slot of "boots" moves the definition to the
        // custom_boots item.
        assertEquals("jei item 1 zenvivik:custom_boots \"Ruby\" subtype=ruby\n", run("jei"))
        // The subtype is read from the stack's own data, so it still works for a definition no
        // longer in the synced list.
        assertEquals("old_helm", Jei.INSTANCE.subtypeOf(stack("old_helm", "custom_helmet")))
        ClientPlayNetworking.deliver(CraftDefSyncPayload("not json"))
        // A sync that fails to parse must keep the previous definitions rather than clear them.
        assertEquals(1, Jei.INSTANCE.runtimeIngredients.size, "a broken sync keeps the definitions")
    }

    @Test
    fun stacksTakeNameLoreAndGlintFromTheirDefinition() {
        val ruby = stack("ruby")
        // The tooltip is the converted name followed by each lore line in order.
        assertEquals(listOf("§cRuby", "A red gem", "Shiny"), ruby.method_7950(class_1792.class_9635.field_51353, null, class_1836.field_41070).map { it.string })
        assertTrue(ruby.method_7909().method_7886(ruby))
        val ghost = stack("ghost")
        // An unknown definition still renders, with a placeholder name and a grey note instead of
        // throwing.
        assertEquals(listOf("§c? ghost", "§8definition not loaded"), ghost.method_7950(class_1792.class_9635.field_51353, null, class_1836.field_41070).map { it.string })
        assertFalse(ghost.method_7909().method_7886(ghost))
    }

    @Test
    fun defIngredientMatchesByDefinitionNotByItem() {
        val ingredient = DefIngredient("ruby")
        assertTrue(ingredient.test(stack("ruby")))
        // The gem stack uses the same item as ruby and must still fail, because only the
        // definition id is compared.
        assertFalse(ingredient.test(stack("gem")))
        assertEquals("ruby", CraftItems.defIdOf(ingredient.getMatchingStacks().single()))
        // An ingredient for an unknown definition has no preview stacks.
        assertTrue(DefIngredient("ghost").getMatchingStacks().isEmpty())
        // The call is expected not to throw even though registration may already have happened.
        DefIngredient.Serializer.registerOnce()
    }

    @Test
    fun newStacksClampStackSizeAndADamageableItemStacksToOne() {
        val tool = CraftItems.newStack(ItemDef().apply { id = "pick"; maxDamage = 250; maxStack = 16 }, 0)
        // A damageable definition gets count 1 and a stack limit of 1, though it asked for 16 and
        // count 0 was passed.
        assertEquals(listOf(1, 250, 1), listOf(tool.method_7947(), tool.method_57824(class_9334.field_50072), tool.method_57824(class_9334.field_50071)))
        val many = CraftItems.newStack(ItemDef().apply { id = "gem"; maxStack = 500; rarity = "MYTHIC" }, 3)
        // maxStack 500 is clamped to 99, and the third component read is absent for rarity MYTHIC.
        assertEquals(listOf(3, 99, null), listOf(many.method_7947(), many.method_57824(class_9334.field_50071), many.method_57824(class_9334.field_50073)))
    }

    @Test
    fun modelIsRequestedStreamedCheckedCachedAndDrawn() {
        val bytes = javaClass.getResource("/dev/ixvonor/tiny.bbmodel")!!.readBytes()
        // The lowercase hex SHA-1 of the file is the key used in the manifest, the request, the
        // chunks and the cache file name.
        val sha = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
        ClientPlayNetworking.deliver(CraftModelManifestPayload("""{"gem.bbmodel":"$sha"}"""))
        ClientPlayNetworking.deliver(CraftHubPayload("""{"open":true,"itemDefs":[{"id":"gem","name":"&bGem","baseItem":"minecraft:egg","model":"gem.bbmodel"}]}"""))
        run("click 200 184")
        // Until all model bytes arrive, the preview draws the base item as a flat four-vertex
        // quad.
        assertTrue(screen().contains("model entity_cutout(minecraft:textures/item/egg.png) 4 vertices"), "the base item until the model is in")
        // Exactly one request goes out for the hash, however often the preview is drawn.
        assertEquals(listOf(CraftModelReqPayload(sha)), Session.sent<CraftModelReqPayload>())
        ClientPlayNetworking.deliver(CraftModelChunkPayload(sha, 0, 2, bytes.copyOfRange(0, 800)))
        // Chunks carry an index and a total, and the model is assembled only once both of the two
        // have arrived.
        ClientPlayNetworking.deliver(CraftModelChunkPayload(sha, 1, 2, bytes.copyOfRange(800, bytes.size)))
        assertTrue(screen().contains("model entity_translucent(zenvivik:bbmodel/$sha/0) 28 vertices"))
        assertTrue(run("click 200 102", "click 195 218", "screen").contains("text \"gem.bbmodel\""), "the model picker lists the manifest")
        // The assembled bytes are cached on disk under the hash, unchanged.
        assertTrue(bytes.contentEquals(Files.readAllBytes(class_310.method_1551().field_1697.toPath().resolve("zenvivik-models/$sha.bbmodel"))))
    }

    @Test
    fun aRefusedOrCorruptModelIsNotAskedAgainAndTheBaseItemStays() {
        // Forty-character hex strings stand in where hashes are expected; neither matches any real
        // content.
        val (refused, corrupt) = "1".repeat(40) to "2".repeat(40)
        ClientPlayNetworking.deliver(CraftModelManifestPayload("""{"gem.bbmodel":"$refused","ruby.bbmodel":"$corrupt"}"""))
        // A chunk with a total of 0 and no bytes counts as a refusal.
        ClientPlayNetworking.deliver(CraftModelChunkPayload(refused, 0, 0, ByteArray(0)))
        // A complete chunk whose bytes do not hash to the announced key is rejected as corrupt.
        ClientPlayNetworking.deliver(CraftModelChunkPayload(corrupt, 0, 1, "{}".toByteArray()))
        val defs = """[{"id":"gem","baseItem":"minecraft:egg","model":"gem.bbmodel"},{"id":"ruby","baseItem":"minecraft:gold_ingot","model":"ruby.bbmodel"}]"""
        ClientPlayNetworking.deliver(CraftDefSyncPayload(defs))
        ClientPlayNetworking.deliver(CraftHubPayload("""{"open":true,"itemDefs":$defs}"""))
        run("click 200 184")
        val s = screen()
        // Both definitions fall back to their base items, though their chunks arrived before the
        // definitions themselves.
        assertTrue(s.contains("model entity_cutout(minecraft:textures/item/egg.png) 4 vertices") && s.contains("model entity_cutout(minecraft:textures/item/gold_ingot.png) 4 vertices"), s)
        // Refused and corrupt hashes are remembered, so drawing the previews must not request them
        // again.
        assertTrue(Session.sent<CraftModelReqPayload>().isEmpty())
    }

    companion object {
        /**
         * "&" codes in names and a hidden definition feed the name-conversion and JEI-skip checks
         * above.
         */
        const val DEFS = """[{"id":"ruby","name":"&cRuby","lore":["A red gem","Shiny"],"baseItem":"minecraft:gold_ingot","rarity":"RARE","glint":true},
            {"id":"gem","name":"&bGem","baseItem":"minecraft:egg","model":"gem.bbmodel"},{"id":"old_helm","name":"Old Helm","slot":"helmet","hidden":true}]"""
    }
}

package dev.zenvivik.jei;

import dev.zenvivik.client.CraftJeiHook;
import dev.zenvivik.item.CraftItems;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JEI integration. It does two things:
 *
 * <ul>
 *   <li>Identifies our items by their DefId - the generic item and the armor items are shared by
 *       many definitions, so JEI's default would collapse them; the interpreter keeps each
 *       definition distinct + searchable.
 *   <li>Adds the user-defined custom items to JEI's item list, and keeps it in sync as new ones
 *       are published.
 * </ul>
 *
 * If JEI rejects an update, the failure is logged and the tracked set is reset instead of crashing.
 */
@Environment(EnvType.CLIENT)
@JeiPlugin
public class CraftJeiPlugin implements IModPlugin {

  private static final Logger LOGGER = LoggerFactory.getLogger("zenvivik/jei");
  private static final class_2960 UID = class_2960.method_60655("zenvivik", "jei");

  /** The custom-item stacks we added to JEI, so a resync can remove exactly what we put in. */
  private final List<class_1799> published = new ArrayList<>();

  @Override
  public class_2960 getPluginUid() {
    return UID;
  }

  @Override
  public void registerItemSubtypes(ISubtypeRegistration subtypes) {
    // Make sure the holders (DefIds) exist before we read "which DefId is this stack".
    CraftItems.INSTANCE.register();
    // These items are shared by many definitions, so key each stack by its DefId; JEI then keeps
    // each one distinct + searchable by name.
    ISubtypeInterpreter<class_1799> byDefinition =
        new ISubtypeInterpreter<>() {
          @Override
          public Object getSubtypeData(class_1799 ingredient, UidContext context) {
            String def = CraftItems.INSTANCE.defIdOf(ingredient);
            // A stack with no DefId maps to the empty string, so all such stacks share one
            // subtype.
            return def == null ? "" : def;
          }

          @Override
          public String getLegacyStringSubtypeInfo(class_1799 ingredient, UidContext context) {
            String def = CraftItems.INSTANCE.defIdOf(ingredient);
            return def == null ? "" : def;
          }
        };
    // Only these five items get the interpreter; any other item keeps JEI's default identity.
    for (class_1792 item : new class_1792[] {
      CraftItems.INSTANCE.getGENERIC(),
      CraftItems.INSTANCE.getHELMET(), CraftItems.INSTANCE.getCHESTPLATE(),
      CraftItems.INSTANCE.getLEGGINGS(), CraftItems.INSTANCE.getBOOTS()
    }) {
      subtypes.registerSubtypeInterpreter(item, byDefinition);
    }
  }

  @Override
  public void onRuntimeAvailable(IJeiRuntime runtime) {
    IIngredientManager ingredients = runtime.getIngredientManager();
    // A new runtime starts with nothing of ours in JEI, so stale tracking from an earlier runtime
    // is dropped before any resync.
    published.clear();

    // Keep custom items in sync with the published set: each snapshot replaces the last. If JEI
    // rejects the call, log it and forget what we tracked instead of crashing.
    CraftJeiHook.INSTANCE.setOnDefsChanged(defs -> {
      try {
        if (!published.isEmpty()) {
          // The copy is passed so the removal call never sees the list that the next line clears.
          ingredients.removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, new ArrayList<>(published));
          published.clear();
        }
        // An empty snapshot only removes, leaving the tracked set empty.
        if (!defs.isEmpty()) {
          ingredients.addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, defs);
          published.addAll(defs);
        }
      } catch (Throwable t) {
        // After a failure it is unknown what JEI holds, so tracking restarts empty; the next
        // snapshot then only adds.
        published.clear();
        LOGGER.warn("[zenvivik] JEI refused a custom-item update", t);
      }
      return Unit.INSTANCE;
    });

    // Anything that arrived before JEI was up gets pushed now.
    CraftJeiHook.INSTANCE.publish();
    // The count reflects only what the publish call above added synchronously.
    LOGGER.info("JEI runtime attached - {} custom item(s) published", published.size());
  }
}

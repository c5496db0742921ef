package dev.solleto.client;

import dev.jalnolia.client.EvHuntNames;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1799;

import org.slf4j.LoggerFactory;

/**
 * Hide &amp; Seek: while the minigame is active, the AW merged skins of every hidden player are
 * suppressed by blanking the slot lists AW renders from (armor slots, hand slots and the
 * wardrobe's collected slots). Same fail-safe reflective approach as {@link AwArmorSkinFilter};
 * everything renders exactly as before whenever the minigame is inactive and on any failure.
 */
@Environment(EnvType.CLIENT)
public final class AwHuntHide {

    private static final String WARDROBE = "moe.plushie.armourers_workshop.core.capability.SkinWardrobe";

    private static Method mEntity;
    private static boolean announced;

    private AwHuntHide() {
    }

    /** True while Hide &amp; Seek hides {@code entity} (only ever true with the minigame active). */
    public static boolean hides(Object entity) {
        // The active check comes first, so no per-entity lookup happens while the minigame is off.
        return EvHuntNames.INSTANCE.active() && entity instanceof class_1297 e
                && EvHuntNames.INSTANCE.hidden(e.method_5667());
    }

    /** Returns the given slot iterable drained to empty stacks - same size, same contract. */
    public static Iterable<class_1799> blank(Iterable<class_1799> slots) {
        // Walks the input only to copy its size: e.g. four armor stacks come back as four empty
        // stacks.
        ArrayList<class_1799> out = new ArrayList<>(8);
        if (slots != null) {
            for (class_1799 ignored : slots) {
                out.add(class_1799.field_8037);
            }
        }
        announce();
        return out;
    }

    /**
     * Blanks the wardrobe's collected slot entries whenever its owner is hidden. The owner
     * {@code SkinWardrobe} is passed as raw Object so AW types stay unloaded; fail-safe on any
     * mismatch.
     */
    public static void blankWardrobe(Object owner, List<class_1799> slots) {
        try {
            if (slots == null || owner == null || !EvHuntNames.INSTANCE.active()) return;
            // Compared by name so AW classes need not be loaded here.
            if (!owner.getClass().getName().equals(WARDROBE)) return;
            Method m = mEntity;
            // Cached after the first lookup and reused for every later wardrobe of the same class.
            if (m == null) { m = owner.getClass().getMethod("entity"); mEntity = m; }
            if (!hides(m.invoke(owner))) return;
            // Replaces entries in place rather than clearing the list, so its length and indices
            // stay as AW collected them.
            slots.replaceAll(s -> class_1799.field_8037);
            announce();
        } catch (Throwable ignored) { }
    }

    private static void announce() {
        if (announced) return;
        announced = true;
        LoggerFactory.getLogger("ValnoBex/AwHuntHide").info("Hide & Seek: hiding AW skins of players in the game");
    }
}

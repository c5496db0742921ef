package dev.solleto.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes AW's per-wardrobe "Render * armor?" toggles apply to merged skins as well. It filters
 * the armor slot set AW renders ({@code getExtendedArmorSlots()}) and blanks every stack worn
 * in a slot whose toggle is off (same idea as {@link AwHuntHide}).
 *
 * Reflective and fail-safe: any probe/API mismatch disables the feature, and everything then
 * renders exactly as before.
 */
@Environment(EnvType.CLIENT)
public final class AwArmorSkinFilter {

    private static final Logger LOG = LoggerFactory.getLogger("ValnoBex/AwArmorSkinFilter");

    private static final class_1304[] ARMOR_SLOTS = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166 };

    /**
     * Tri-state cache: the probe runs at most once, and its outcome, true or false, is returned
     * from then on without retrying.
     */
    private static Boolean probed; // null = not yet probed
    private static Method mOf;                 // SkinWardrobe.of(LivingEntity)
    private static Method mFlags;              // SkinWardrobe.flags()
    private static Method mShouldRenderEquipment; // SkinWardrobe.shouldRenderEquipment(OpenEquipmentSlot)
    /**
     * Filled only by probe(); holds an AW slot value for each armor slot only when the probe
     * succeeds, so a lookup in hiddenSlots never misses on a live filter.
     */
    private static final Map<class_1304, Object> OPEN_SLOTS = new EnumMap<>(class_1304.class);
    private static boolean announcedLive;
    private static boolean announcedHide;

    private AwArmorSkinFilter() {
    }

    /**
     * Returns the slot iterable with every slot toggled off on the wardrobe blanked, or null to
     * leave the given one untouched (nothing toggled off, unknown entity, feature disabled).
     * Entities hidden by Hide &amp; Seek get all their slots blanked.
     */
    public static Iterable<class_1799> filterArmorSlots(Object entity, Iterable<class_1799> slots) {
        try {
            if (!announcedLive) {
                announcedLive = true;
                LOG.info("AW armor-skin filter live: wardrobe \"Render * armor?\" now hides merged skins too");
            }
            // A null result tells the caller to keep AW's own iterable, so non-living entities
            // render unchanged.
            if (slots == null || !(entity instanceof class_1309 living)) return null;
            // Hide & Seek blanks every armor slot of hidden players; the toggle-based
            // filtering below runs only for everyone else.
            if (AwHuntHide.hides(living)) return AwHuntHide.blank(slots);
            if (!probe()) return null;
            Object wardrobe = mOf.invoke(null, living);
            if (wardrobe == null) return null;
            Object flags = mFlags.invoke(wardrobe);
            // An empty flag set means nothing is toggled off, which skips the four reflective
            // shouldRenderEquipment calls per render.
            if (flags instanceof BitSet bits && bits.isEmpty()) return null; // no toggles set
            EnumSet<class_1304> hidden = hiddenSlots(wardrobe);
            if (hidden.isEmpty()) return null;
            // Blank every stack that is worn in one of the toggled-off slots.
            ArrayList<class_1799> out = new ArrayList<>(4);
            for (class_1799 stack : slots) {
                // Null and empty stacks pass through as they are; out keeps one entry per input
                // entry so the list keeps its length.
                if (stack == null || stack.method_7960() || !isWornIn(living, stack, hidden)) {
                    out.add(stack);
                } else {
                    out.add(class_1799.field_8037);
                    if (!announcedHide) {
                        announcedHide = true;
                        LOG.info("AW armor-skin filter: hiding a merged skin (unticked slots {})", hidden);
                    }
                }
            }
            return out;
        } catch (Throwable t) {
            // Throwable rather than Exception, so linkage errors from a changed AW API also fall
            // back to the unfiltered slots.
            return null; // never let bookkeeping break an entity render
        }
    }

    private static EnumSet<class_1304> hiddenSlots(Object wardrobe) throws Exception {
        EnumSet<class_1304> hidden = EnumSet.noneOf(class_1304.class);
        for (class_1304 slot : ARMOR_SLOTS) {
            Object open = OPEN_SLOTS.get(slot);
            // Only an explicit false hides the slot.
            if (open != null && mShouldRenderEquipment.invoke(wardrobe, open) instanceof Boolean render && !render) {
                hidden.add(slot);
            }
        }
        return hidden;
    }

    private static boolean isWornIn(class_1309 living, class_1799 stack, EnumSet<class_1304> slots) {
        for (class_1304 slot : slots) {
            // Reference equality: a stack counts only if it is the very instance in that slot, so
            // an equal copy shown from elsewhere is not blanked.
            if (living.method_6118(slot) == stack) return true; // identity match
        }
        return false;
    }

    /**
     * Not synchronized; a concurrent first call could probe twice, which at worst repeats the
     * lookup and rewrites the same values.
     */
    private static boolean probe() {
        if (probed != null) return probed;
        try {
            Class<?> wardrobeCls = Class.forName("moe.plushie.armourers_workshop.core.capability.SkinWardrobe");
            Class<?> openSlotCls = Class.forName("moe.plushie.armourers_workshop.core.utils.OpenEquipmentSlot");
            for (Method m : wardrobeCls.getMethods()) {
                switch (m.getName()) {
                    // Accepts an of overload whose parameter is LivingEntity or a supertype of it,
                    // so it can be invoked with a living entity.
                    case "of" -> { if (m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(class_1309.class)) mOf = m; }
                    case "flags" -> { if (m.getParameterCount() == 0) mFlags = m; }
                    case "shouldRenderEquipment" -> {
                        if (m.getParameterCount() == 1) mShouldRenderEquipment = m;
                    }
                    default -> { }
                }
            }
            if (mOf == null || mFlags == null || mShouldRenderEquipment == null) {
                throw new NoSuchMethodException("SkinWardrobe API changed");
            }
            // OpenEquipmentSlot per vanilla slot: the API's own mapping where available, else
            // the enum constant with the same name.
            Method wrap = null;
            try {
                wrap = Class.forName("moe.plushie.armourers_workshop.compatibility.core.AbstractEquipmentSlot")
                        .getMethod("wrap", class_1304.class);
            } catch (Throwable ignored) { }
            for (class_1304 slot : ARMOR_SLOTS) {
                Object open = null;
                if (wrap != null) {
                    try { open = wrap.invoke(null, slot); } catch (Throwable ignored) { }
                }
                if (open == null) {
                    for (Object constant : openSlotCls.getEnumConstants()) {
                        if (((Enum<?>) constant).name().equals(slot.name())) open = constant;
                    }
                }
                if (open != null) OPEN_SLOTS.put(slot, open);
            }
            // Enabled only when all four armor slots map; a partial mapping disables the filter
            // instead of filtering some slots.
            probed = OPEN_SLOTS.size() == ARMOR_SLOTS.length;
            if (!probed) LOG.warn("AW OpenEquipmentSlot mapping incomplete - armor-skin filter disabled");
        } catch (Throwable t) {
            probed = false;
            LOG.warn("Armourer's Workshop not available / API mismatch - armor-skin filter disabled: {}", t.toString());
        }
        return probed;
    }
}

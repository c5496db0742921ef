// Stand-in for JEI's VanillaTypes: the ingredient type of item stacks.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.class_1799;

public final class VanillaTypes {
    public static final IIngredientType<class_1799> ITEM_STACK = new IIngredientType<>() {};

    private VanillaTypes() {}
}

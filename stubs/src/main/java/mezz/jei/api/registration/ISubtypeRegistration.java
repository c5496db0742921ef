// Stand-in for JEI's ISubtypeRegistration: where a plugin registers its items' subtype interpreters.
package mezz.jei.api.registration;

import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public interface ISubtypeRegistration {
    void registerSubtypeInterpreter(class_1792 item, ISubtypeInterpreter<class_1799> interpreter);
}

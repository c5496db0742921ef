// Stand-in for JEI's IModPlugin: a mod's JEI plugin; JEI calls it at its load and once its runtime is up.
package mezz.jei.api;

import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.class_2960;

public interface IModPlugin {
    class_2960 getPluginUid();

    default void registerItemSubtypes(ISubtypeRegistration registration) {}

    default void onRuntimeAvailable(IJeiRuntime runtime) {}
}

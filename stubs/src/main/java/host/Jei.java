// Part of the stand-in host: stands in for the JEI mod. It runs the plugins that fabric.mod.json
// names under "jei_mod_plugin" (their item subtypes when they load, their runtime once the player
// has joined), keeps the subtype interpreters they register and the item list they change at run
// time, and prints that list (the `jei` command).
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public final class Jei implements ISubtypeRegistration, IIngredientManager, IJeiRuntime {
    public static final Jei INSTANCE = new Jei();

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final Map<class_1792, ISubtypeInterpreter<class_1799>> interpreters = new HashMap<>();
    /** The ingredients plugins added at run time, in order. */
    public final List<Object> runtimeIngredients = new ArrayList<>();

    private Jei() {}

    void clear() {
        plugins.clear();
        interpreters.clear();
        runtimeIngredients.clear();
    }

    /** JEI loads a plugin: it registers its subtypes. */
    void load(IModPlugin plugin) {
        plugins.add(plugin);
        plugin.registerItemSubtypes(this);
    }

    /** JEI's runtime is up: each plugin gets it. */
    void runtimeAvailable() {
        for (IModPlugin plugin : plugins) plugin.onRuntimeAvailable(this);
    }

    @Override
    public void registerSubtypeInterpreter(class_1792 item, ISubtypeInterpreter<class_1799> interpreter) {
        if (interpreters.putIfAbsent(item, interpreter) != null) {
            throw new IllegalArgumentException("an interpreter is already registered for " + item);
        }
    }

    /** The subtype JEI keys {@code stack} by: its interpreter's data, "" for an item without one. */
    public String subtypeOf(class_1799 stack) {
        ISubtypeInterpreter<class_1799> interpreter = interpreters.get(stack.method_7909());
        Object data = interpreter == null ? null : interpreter.getSubtypeData(stack, UidContext.Ingredient);
        return data == null ? "" : data.toString();
    }

    /**
     * The type is ignored and every ingredient goes into one shared list, whereas JEI keeps
     * runtime ingredients separately for each ingredient type.
     */
    @Override
    public <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
        runtimeIngredients.addAll(ingredients);
    }

    @Override
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
        for (V v : ingredients) runtimeIngredients.remove(v);
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return this;
    }

    /** jei: the items the plugins added, each with its name and subtype. */
    void print() {
        if (runtimeIngredients.isEmpty()) Host.print("jei: no items added");
        for (Object o : runtimeIngredients) {
            if (o instanceof class_1799 stack) {
                Host.print("jei item " + stack + " \"" + stack.method_7964().getString() + "\" subtype=" + subtypeOf(stack));
            } else {
                Host.print("jei ingredient " + o);
            }
        }
    }
}

// Stand-in for JEI's ISubtypeInterpreter: tells apart the stacks of one item (their subtype).
package mezz.jei.api.ingredients.subtypes;

public interface ISubtypeInterpreter<T> {
    /** The data that makes [ingredient] its own subtype; stacks with equal data are one entry. */
    Object getSubtypeData(T ingredient, UidContext context);

    String getLegacyStringSubtypeInfo(T ingredient, UidContext context);
}

// Stand-in for JEI's UidContext: where an ingredient's identity is asked for.
package mezz.jei.api.ingredients.subtypes;

/**
 * JEI's UidContext also has Recipe; this stub has only Ingredient.
 */
public enum UidContext { Ingredient }

// Stand-in of JEI 19 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext { Ingredient, Recipe }

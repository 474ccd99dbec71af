// Stand-in of JEI 19 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package mezz.jei.api.ingredients.subtypes;

import org.jetbrains.annotations.Nullable;

/** Tells apart the variants of one ingredient; null data means the plain ingredient. */
public interface ISubtypeInterpreter<T> {
    @Nullable
    Object getSubtypeData(T ingredient, UidContext context);

    String getLegacyStringSubtypeInfo(T ingredient, UidContext context);
}

package com.beltatix.zenkai.feature.race;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.face.FaceCatalog;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.face.FacePartDef;
import com.beltatix.zenkai.feature.race.hair.HairCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Autoridad de prohibición facial por raza. Decide si una parte equipada es válida para la raza y,
 * en el reconcile, cae al default de la raza si la parte equipada no está permitida.
 * El fallback por categoría se deriva del catálogo: la parte marcada como default para la raza,
 * none si la categoría lo permite, o la primera opción permitida. Ningún id está hardcodeado.
 */
public final class FaceBans {
    private FaceBans() {}

    /** Resuelve el id crudo a su parte y comprueba que sea de la categoría y esté permitida para la raza. {@code null} (none) solo vale si la categoría permite none. */
    public static boolean isAllowed(Race race, FaceCategory category, @Nullable ResourceLocation id) {
        if (id == null) return category.allowsNone();             // none solo vale si la categoría lo admite
        FacePartDef def = FaceCatalog.get(id);
        // A part from another category fails even if the race may use it.
        return def != null && def.category() == category && def.allows(race);
    }

    /** Opciones ofrecidas para (raza,categoría): none (si la categoría lo permite) + las permitidas. {@code null} representa none;
     * la lista se construye con {@code add} porque debe admitir null. */
    public static List<ResourceLocation> choices(Race race, FaceCategory category) {
        List<ResourceLocation> out = new ArrayList<>();
        // null goes first, so none heads the list; with no permitted parts the list holds only
        // null.
        if (category.allowsNone()) out.add(null);
        for (FacePartDef d : FaceCatalog.options(category, race)) out.add(d.id());
        return out;
    }

    /** Reconcilia primero el pelo con {@link HairCatalog#reconcile}; además garantiza que la parte de cada categoría esté permitida
     * para la raza y, si no, cae a SU default (data-driven). Devuelve true solo si cambió algo. */
    public static boolean reconcile(Race race, PlayerVisualAttachment visual) {
        boolean changed = HairCatalog.reconcile(race, visual);
        // Hair changes are still reported when the face catalog is empty and no face part is
        // checked.
        if (FaceCatalog.isEmpty()) return changed;                 // sin catálogo nada más que validar
        for (FaceCategory c : FaceCategory.values()) {
            ResourceLocation current = visual.getFacePart(c);
            if (!isAllowed(race, c, current)) {
                ResourceLocation fallback = fallbackFor(race, c);
                // A change is written and reported only when the fallback differs. A disallowed
                // null in a category with no none and no options stays null and reports nothing.
                if (!Objects.equals(fallback, current)) {
                    visual.setFacePart(c, fallback);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** Default resuelto por DATO para la categoría: (1) si alguna parte permitida para la raza lleva {@code isDefaultFor} → esa;
     * (2) si no y la categoría permite none → null; (3) si no, la primera opción permitida (o null si no hay ninguna). */
    @Nullable
    private static ResourceLocation fallbackFor(Race race, FaceCategory category) {
        List<FacePartDef> options = FaceCatalog.options(category, race);
        // A race default beats none, so a category that allows none can still start with a part.
        for (FacePartDef d : options) if (d.isDefaultFor(race)) return d.id();
        if (category.allowsNone()) return null;
        return options.isEmpty() ? null : options.get(0).id();
    }
}

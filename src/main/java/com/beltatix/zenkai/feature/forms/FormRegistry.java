package com.beltatix.zenkai.feature.forms;

import com.beltatix.zenkai.feature.Race;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Consultas sobre el catálogo de formas cargado ({@link FormDef#all}): árbol, cadena por raza y permisos. */
public final class FormRegistry {
    private FormRegistry() {}

    @Nullable
    public static FormDef get(@Nullable ResourceLocation id) {
        return FormDef.get(id);
    }

    /** Las formas que cuelgan directamente de {@code id}, en orden de catálogo. De la base cuelgan las sin padre. */
    public static List<ResourceLocation> childrenOf(@Nullable ResourceLocation id) {
        ResourceLocation parent = FormIds.BASE.equals(id) ? null : id;
        List<ResourceLocation> out = new ArrayList<>();
        for (FormDef d : FormDef.all()) if (Objects.equals(d.parent(), parent) && !d.id().equals(id)) out.add(d.id());
        return out;
    }

    /**
     * La cadena de Super Formas de una raza, del primer peldaño al último: desde la base, en cada
     * paso el primer hijo {@code super_form} que la raza puede usar (con tope contra ciclos).
     */
    public static List<ResourceLocation> chainFor(@Nullable Race race) {
        List<ResourceLocation> chain = new ArrayList<>();
        ResourceLocation cur = FormIds.BASE;
        while (race != null && cur != null && chain.size() < 32) {
            ResourceLocation next = null;
            for (ResourceLocation c : childrenOf(cur)) {
                FormDef d = FormDef.get(c);
                if (d != null && d.superForm() && d.allows(race) && !chain.contains(c)) { next = c; break; }
            }
            if (next != null) chain.add(next);
            cur = next;
        }
        return chain;
    }

    /** ¿La raza puede usar esa forma? La base siempre; una forma desconocida nunca. */
    public static boolean isAllowed(@Nullable Race race, @Nullable ResourceLocation id) {
        if (FormIds.BASE.equals(id)) return race != null;
        FormDef d = FormDef.get(id);
        return d != null && d.allows(race);
    }

    /** Rama de un add-on: una forma de otro espacio de nombres que cuelga del árbol del mod. */
    public static boolean isAddonBranch(@Nullable FormDef d) {
        return d != null && !"zenkai".equals(d.id().getNamespace());
    }
}

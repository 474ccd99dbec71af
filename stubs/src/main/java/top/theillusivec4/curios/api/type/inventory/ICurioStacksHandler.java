// Stand-in of Curios API 9 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type.inventory;

/** The slots of one curio type. */
public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    int getSlots();

    boolean isVisible();
}

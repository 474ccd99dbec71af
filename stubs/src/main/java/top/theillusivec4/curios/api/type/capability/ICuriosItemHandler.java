// Stand-in of Curios API 9 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** An entity's curio inventory: one stacks handler per slot type. */
public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);
}

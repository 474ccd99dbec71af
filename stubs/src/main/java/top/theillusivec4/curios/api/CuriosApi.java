// Stand-in of Curios API 9 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** No Curios mod runs on this host: no slot type is registered, so no entity has a curio inventory. */
public final class CuriosApi {
    private CuriosApi() {}

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) { return Optional.empty(); }

    public static Map<String, ISlotType> getPlayerSlots(Player player) { return Map.of(); }
}

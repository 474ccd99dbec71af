// Stand-in of Curios API 9 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package top.theillusivec4.curios.api;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The slot types come from the data packs' {@code curios/slots/<id>.json} ({@code size}, {@code icon}); those named in a
 * {@code curios/entities/*.json} whose {@code entities} hold {@code player} give each player a curio inventory,
 * kept while the entity lives. With no slot types loaded (Curios not present) no entity has one.
 */
public final class CuriosApi {
    private CuriosApi() {}

    private record SlotType(String getIdentifier, int getSize, ResourceLocation getIcon) implements ISlotType {}

    private static final Map<String, ISlotType> SLOTS = new LinkedHashMap<>();
    private static final Map<String, ISlotType> PLAYER_SLOTS = new LinkedHashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    /** Stand-in only: the host's data load, done when Curios is reported present. */
    public static void loadSlots(ResourceManager data) {
        SLOTS.clear();
        PLAYER_SLOTS.clear();
        data.listResources("curios/slots", id -> id.getPath().endsWith(".json")).forEach((id, res) -> {
            JsonObject json = read(res);
            String name = id.getPath().substring("curios/slots/".length(), id.getPath().length() - ".json".length());
            ResourceLocation icon = ResourceLocation.parse(json.has("icon") ? json.get("icon").getAsString() : "curios:slot/empty_curio_slot");
            SLOTS.put(name, new SlotType(name, json.has("size") ? json.get("size").getAsInt() : 1, icon));
        });
        data.listResources("curios/entities", id -> id.getPath().endsWith(".json")).forEach((id, res) -> {
            JsonObject json = read(res);
            boolean players = false;
            for (JsonElement e : json.getAsJsonArray("entities")) players |= ResourceLocation.parse(e.getAsString()).getPath().equals("player");
            if (players) for (JsonElement e : json.getAsJsonArray("slots")) {
                ISlotType type = SLOTS.get(e.getAsString());
                if (type != null) PLAYER_SLOTS.put(type.getIdentifier(), type);
            }
        });
    }

    private static JsonObject read(net.minecraft.server.packs.resources.Resource res) {
        try (Reader in = res.openAsReader()) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Only players get an inventory in this stub, and only once loadSlots has found player
        // slots, whereas Curios also gives curio inventories to other entities named in its entity
        // files.
        if (!(entity instanceof Player player) || PLAYER_SLOTS.isEmpty()) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new Inventory(getPlayerSlots(player))));
    }

    public static Map<String, ISlotType> getPlayerSlots(Player player) { return Map.copyOf(PLAYER_SLOTS); }

    /**
     * isClient is ignored here and the server-side map is always read, unlike Curios, which uses
     * it to choose between client and server slot data.
     */
    public static Optional<ISlotType> getSlot(String id, boolean isClient) { return Optional.ofNullable(SLOTS.get(id)); }

    /** One entity's curio inventory: a stacks handler per slot type. */
    private static final class Inventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        Inventory(Map<String, ISlotType> types) {
            for (ISlotType type : types.values()) curios.put(type.getIdentifier(), new Stacks(type));
        }

        @Override public Map<String, ICurioStacksHandler> getCurios() { return curios; }

        @Override public Optional<ICurioStacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(curios.get(identifier)); }
    }

    private static final class Stacks implements ICurioStacksHandler, IDynamicStackHandler {
        private final ItemStack[] stacks;
        private final TagKey<net.minecraft.world.item.Item> valid;

        Stacks(ISlotType type) {
            stacks = new ItemStack[type.getSize()];
            Arrays.fill(stacks, ItemStack.EMPTY);
            valid = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", type.getIdentifier()));
        }

        @Override public IDynamicStackHandler getStacks() { return this; }
        @Override public int getSlots() { return stacks.length; }
        /**
         * Always true in this stub, whereas Curios reports each slot type's own visibility
         * setting.
         */
        @Override public boolean isVisible() { return true; }
        @Override public ItemStack getStackInSlot(int slot) { return stacks[slot]; }
        @Override public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return stack.is(valid); }
    }
}

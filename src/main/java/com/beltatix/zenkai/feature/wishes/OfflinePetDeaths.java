package com.beltatix.zenkai.feature.wishes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Muertes de mascotas pendientes por dueño, guardadas en el mundo hasta que
 * se drenan. Cola acotada por dueño y vaciada al drenar.
 */
@EventBusSubscriber(modid = "zenkai")
public class OfflinePetDeaths extends SavedData {

    private static final String ID = "zenkai_offline_pet_deaths";
    /** Cap por dueño: si hubo muchas, se recuerdan las últimas. */
    private static final int MAX_PER_OWNER = 6;

    /** {@code owner → [muerte, muerte, …]} (más viejas primero). */
    private final Map<UUID, List<CompoundTag>> pending = new HashMap<>();

    public static final Factory<OfflinePetDeaths> FACTORY =
            new Factory<>(OfflinePetDeaths::new, OfflinePetDeaths::load, null);

    public static OfflinePetDeaths get(MinecraftServer server) {
        // Kept in the overworld's data storage, so every dimension reads and writes one shared
        // instance.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, ID);
    }

    /** Encola una muerte para el dueño. */
    public void add(UUID owner, CompoundTag pet) {
        List<CompoundTag> list = pending.computeIfAbsent(owner, k -> new ArrayList<>());
        // After appending, the oldest entries are dropped until MAX_PER_OWNER remain. With 6
        // queued, a seventh death removes the first one.
        list.add(pet);
        while (list.size() > MAX_PER_OWNER) list.remove(0);
        setDirty();
    }

    /** La mascota que muere con su dueño desconectado queda en su cola, guardada entera. */
    @SubscribeEvent
    public static void onPetDeath(LivingDeathEvent e) {
        LivingEntity dead = e.getEntity();
        MinecraftServer server = dead.getServer();
        if (dead.level().isClientSide() || server == null || !(dead instanceof OwnableEntity pet)) return;
        UUID owner = pet.getOwnerUUID();
        if (owner == null || server.getPlayerList().getPlayer(owner) != null) return;
        CompoundTag tag = dead.saveWithoutId(new CompoundTag());
        tag.putString("id", EntityType.getKey(dead.getType()).toString());
        get(server).add(owner, tag);
    }

    /** Drena las muertes pendientes del dueño. */
    public List<CompoundTag> drain(UUID owner) {
        // Removing the key hands the caller the list itself and leaves nothing queued. An owner
        // with nothing queued gets an empty immutable list, and nothing is marked dirty.
        List<CompoundTag> list = pending.remove(owner);
        if (list == null) return List.of();
        setDirty();
        return list;
    }

    /**
     * Lists are loaded as stored, without trimming to MAX_PER_OWNER. A stored list whose elements
     * aren't compounds reads as empty.
     */
    public static OfflinePetDeaths load(CompoundTag tag, HolderLookup.Provider registries) {
        OfflinePetDeaths d = new OfflinePetDeaths();
        CompoundTag map = tag.getCompound("pending");
        for (String key : map.getAllKeys()) {
            try {
                UUID owner = UUID.fromString(key);
                ListTag pets = map.getList(key, Tag.TAG_COMPOUND);
                List<CompoundTag> list = new ArrayList<>();
                for (int i = 0; i < pets.size(); i++) list.add(pets.getCompound(i));
                d.pending.put(owner, list);
            } catch (IllegalArgumentException ignored) {
                // clave que no es un UUID: se descarta
            }
        }
        return d;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        CompoundTag map = new CompoundTag();
        pending.forEach((owner, list) -> {
            ListTag pets = new ListTag();
            pets.addAll(list);
            map.put(owner.toString(), pets);
        });
        tag.put("pending", map);
        return tag;
    }
}

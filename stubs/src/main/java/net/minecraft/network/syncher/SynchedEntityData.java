// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/** An entity's synced values, by slot id. Client and server share the process, so nothing is sent. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Object[] values;
    private final EntityDataAccessor<?>[] keys;
    private final SyncedDataHolder holder;

    private SynchedEntityData(Object[] values, EntityDataAccessor<?>[] keys, SyncedDataHolder holder) {
        this.values = values;
        this.keys = keys;
        this.holder = holder;
    }

    /** A new slot for the class: one past the highest slot of its superclasses and itself. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer n = NEXT_ID.get(c);
            if (n != null) { id = n; break; }
        }
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) { return (T) values[key.id()]; }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        boolean changed = !java.util.Objects.equals(values[key.id()], value);
        values[key.id()] = value;
        if (changed && holder != null) holder.onSyncedDataUpdated(key);
    }

    /** Stand-in only: takes the other side's changed values (the entity data packet), each through its serializer's copy. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(SynchedEntityData from) {
        for (int i = 0; i < values.length; i++) {
            if (keys[i] == null || from.keys[i] == null || java.util.Objects.equals(values[i], from.values[i])) continue;
            set((EntityDataAccessor) keys[i], ((EntityDataSerializer) keys[i].serializer()).copy(from.values[i]));
        }
    }

    public static class Builder {
        private final Object[] values = new Object[256];
        private final EntityDataAccessor<?>[] keys = new EntityDataAccessor<?>[256];
        private final SyncedDataHolder holder;

        public Builder() { this(null); }
        public Builder(SyncedDataHolder holder) { this.holder = holder; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            values[key.id()] = value;
            keys[key.id()] = key;
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values, keys, holder); }
    }
}

// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Holds attachments by type, saves those with a serializer under their registry id. */
public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.createDefault(this);
            attachments.put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    /** The saved form of every attachment that has a serializer, keyed by its registry id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag out = new CompoundTag();
        attachments.forEach((type, value) -> {
            IAttachmentSerializer serializer = type.serializer();
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (serializer == null || id == null) return;
            Tag tag = serializer.write(value, provider);
            if (tag != null) out.put(id.toString(), tag);
        });
        return out;
    }

    /** Reads back what {@link #serializeAttachments} wrote; unknown ids are skipped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null || type.serializer() == null) continue;
            attachments.put(type, ((IAttachmentSerializer) type.serializer()).read(this, tag.get(key), provider));
        }
    }

    /** Copies the attachments that outlive death into {@code to}, through their serializers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyOnDeathTo(AttachmentHolder to, HolderLookup.Provider provider) {
        attachments.forEach((type, value) -> {
            if (!type.copyOnDeath()) return;
            IAttachmentSerializer serializer = type.serializer();
            Tag tag = serializer.write(value, provider);
            if (tag != null) to.attachments.put(type, serializer.read(to, tag, provider));
        });
    }
}

package com.beltatix.zenkai.feature.player.death;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * A body being carried by a player, stored as a data attachment
 * ({@link com.beltatix.zenkai.registry.ZenkaiDataAttachments#CARRIED_BODY}).
 * {@link #nbt} is the body entity's save data, produced by
 * {@code PlayerBodyEntity#saveForCarry} and re-applied by
 * {@code PlayerBodyEntity#loadFromCarry} on placement.
 *
 * <p>The "none carried" sentinel is recognised by its {@link #NIL} owner.
 */
public record CarriedBody(CompoundTag nbt, UUID owner, String ownerName, String skin, float scale, BodyGear gear) {

    /** Distinguished "nothing carried" owner UUID. */
    public static final UUID NIL = new UUID(0L, 0L);
    /** Sentinel meaning "no body carried". */
    public static final CarriedBody NONE =
            new CarriedBody(new CompoundTag(), NIL, "", "", 1.0f, BodyGear.EMPTY);

    /** True when this is the "none carried" sentinel. */
    public boolean isNone() {
        // Any value with the NIL owner counts as nothing carried, whatever its nbt holds.
        return NIL.equals(owner);
    }

    /**
     * A tag without "Body" decodes to NONE, and a missing "Sc" gives scale 1. Gear is never
     * written, so every decoded value has BodyGear.EMPTY.
     */
    public static final Codec<CarriedBody> CODEC = CompoundTag.CODEC.xmap(
            t -> t.contains("Body") ? new CarriedBody(t.getCompound("Body"), t.getUUID("OwnerId"),
                    t.getString("OwnerNm"), t.getString("SkinTx"),
                    t.contains("Sc") ? t.getFloat("Sc") : 1f, BodyGear.EMPTY) : NONE,
            c -> {
                CompoundTag t = new CompoundTag();
                // NONE encodes as an empty tag, which decodes back to NONE.
                if (!c.isNone()) {
                    t.put("Body", c.nbt);
                    t.putUUID("OwnerId", c.owner);
                    t.putString("OwnerNm", c.ownerName);
                    t.putString("SkinTx", c.skin);
                    t.putFloat("Sc", c.scale);
                }
                return t;
            });

    /** Wire codec for attachment sync. The body nbt is not synced; the decoded
     *  value gets an empty CompoundTag in its place. */
    public static final StreamCodec<RegistryFriendlyByteBuf, CarriedBody> SYNC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, CarriedBody::owner,
            ByteBufCodecs.STRING_UTF8, CarriedBody::ownerName,
            ByteBufCodecs.STRING_UTF8, CarriedBody::skin,
            ByteBufCodecs.FLOAT, CarriedBody::scale,
            ItemStack.OPTIONAL_LIST_STREAM_CODEC.map(BodyGear::fromList, BodyGear::toList), CarriedBody::gear,
            (o, n, s, sc, gear) -> fromSync(o, n, s, sc, gear));

    /** Builds a synced value with an empty body nbt. */
    private static CarriedBody fromSync(UUID owner, String ownerName, String skin, float scale, BodyGear gear) {
        // Clients only ever see owner, name, skin, scale and gear.
        return new CarriedBody(new CompoundTag(), owner, ownerName, skin, scale, gear);
    }
}

package com.beltatix.zenkai.feature.generator;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * One generator fuel source: how much FE/tick it yields and for how many ticks.
 */
public record GeneratorFuel(int fePerTick, int ticks) {
    /**
     * 40 FE/tick for 200 ticks gives 8000 FE in total. The product is computed in int.
     */
    public int totalFe() { return fePerTick * ticks; }

    /**
     * One row of the fuel table: the item id or tag, whether it's a tag, and its yield.
     */
    public record Entry(ResourceLocation key, boolean isTag, GeneratorFuel fuel) {
        /**
         * The wire order is key, tag flag, then fuel. The encoder and decoder must keep this same
         * order.
         */
        public static final StreamCodec<FriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.of(
                (buf, e) -> { buf.writeResourceLocation(e.key()); buf.writeBoolean(e.isTag()); GeneratorFuel.STREAM_CODEC.encode(buf, e.fuel()); },
                buf -> new Entry(buf.readResourceLocation(), buf.readBoolean(), GeneratorFuel.STREAM_CODEC.decode(buf)));
    }

    /**
     * Both values are sent as VarInts, fePerTick first.
     */
    public static final StreamCodec<FriendlyByteBuf, GeneratorFuel> STREAM_CODEC = StreamCodec.of(
            (buf, f) -> { buf.writeVarInt(f.fePerTick()); buf.writeVarInt(f.ticks()); },
            buf -> new GeneratorFuel(buf.readVarInt(), buf.readVarInt()));
}

package com.beltatix.zenkai.feature.sense;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * S2C: lo que el sentido del ki deja percibir al jugador: cada presencia cercana ({@link Entry})
 * y, si tiene a alguien fijado, la lectura detallada de ese objetivo ({@link TargetReading}).
 */
public record SenseKiDataPacket(List<Entry> entries, @Nullable TargetReading reading) implements CustomPacketPayload {

    /**
     * Una presencia. {@code strength} 0..4 frente al jugador; {@code ki} y {@code stamina} en
     * milésimas (-1 = no se percibe); {@code healthFraction} negativa = no se percibe;
     * {@code alignment} {@link Integer#MIN_VALUE} = no se percibe. Bits de {@code flags}: 1 carga,
     * 2 transformado, 4 suprime, 8 en combate, 16 jefe, 32 amenaza, 0x40 transformándose, 128 divino.
     */
    public record Entry(int entityId, double x, double y, double z, float height, int strength,
                        int ki, int stamina, float healthFraction, int alignment, boolean isPlayer, int flags) {
        public boolean has(int bit) { return (flags & bit) != 0; }
        public boolean hasHealth() { return healthFraction >= 0; }
        public boolean hasAlignment() { return alignment != Integer.MIN_VALUE; }
    }

    /** Lectura del objetivo fijado: cuerpo y niveles de ki y aguante (-1 = no tiene). */
    public record TargetReading(int entityId, int body, int bodyMax, int kiTier, int staminaTier) {}

    public static final Type<SenseKiDataPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "sense_ki_data"));

    public static final StreamCodec<FriendlyByteBuf, SenseKiDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entries().size());
                for (Entry e : p.entries()) {
                    buf.writeVarInt(e.entityId());
                    buf.writeDouble(e.x()); buf.writeDouble(e.y()); buf.writeDouble(e.z());
                    buf.writeFloat(e.height());
                    buf.writeVarInt(e.strength());
                    buf.writeInt(e.ki()); buf.writeInt(e.stamina());
                    buf.writeFloat(e.healthFraction());
                    buf.writeInt(e.alignment());
                    buf.writeBoolean(e.isPlayer());
                    buf.writeVarInt(e.flags());
                }
                buf.writeBoolean(p.reading() != null);
                if (p.reading() != null) {
                    TargetReading r = p.reading();
                    buf.writeVarInt(r.entityId());
                    buf.writeInt(r.body()); buf.writeInt(r.bodyMax());
                    buf.writeInt(r.kiTier()); buf.writeInt(r.staminaTier());
                }
            },
            buf -> {
                int n = buf.readVarInt();
                List<Entry> entries = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    entries.add(new Entry(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                            buf.readFloat(), buf.readVarInt(), buf.readInt(), buf.readInt(), buf.readFloat(),
                            buf.readInt(), buf.readBoolean(), buf.readVarInt()));
                }
                TargetReading r = buf.readBoolean()
                        ? new TargetReading(buf.readVarInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt())
                        : null;
                return new SenseKiDataPacket(entries, r);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

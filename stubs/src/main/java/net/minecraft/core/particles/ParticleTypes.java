// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core.particles;

/**
 * Particle kinds held as plain constants; BLOCK's codecs here give only the named block's default
 * state, dropping its properties, where the game keeps and sends the full block state.
 */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType NOTE = new SimpleParticleType(false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType(false);
    public static final SimpleParticleType ASH = new SimpleParticleType(false);
    public static final SimpleParticleType FLASH = new SimpleParticleType(false);
    public static final SimpleParticleType ENCHANT = new SimpleParticleType(false);
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(false) {
        @Override public com.mojang.serialization.MapCodec<BlockParticleOption> codec() { return BlockParticleOption.codec(this); }
        @Override public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, BlockParticleOption> streamCodec() {
            return BlockParticleOption.streamCodec(this);
        }
    };
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(false) {
        @Override public com.mojang.serialization.MapCodec<DustParticleOptions> codec() {
            return json -> {
                com.google.gson.JsonArray c = json.getAsJsonArray("color");
                return new DustParticleOptions(new org.joml.Vector3f(c.get(0).getAsFloat(), c.get(1).getAsFloat(), c.get(2).getAsFloat()), json.get("scale").getAsFloat());
            };
        }
        @Override public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, DustParticleOptions> streamCodec() {
            return net.minecraft.network.codec.StreamCodec.<net.minecraft.network.RegistryFriendlyByteBuf, DustParticleOptions>of((buf, o) -> {
                buf.writeFloat(o.color().x()); buf.writeFloat(o.color().y()); buf.writeFloat(o.color().z()); buf.writeFloat(o.scale());
            }, buf -> new DustParticleOptions(new org.joml.Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()), buf.readFloat()));
        }
    };
    public static final SimpleParticleType END_ROD = new SimpleParticleType(false);
    public static final SimpleParticleType CRIT = new SimpleParticleType(false);
    public static final SimpleParticleType ITEM_SLIME = new SimpleParticleType(false);
    public static final SimpleParticleType CLOUD = new SimpleParticleType(false);
    public static final SimpleParticleType BUBBLE_POP = new SimpleParticleType(false);
}

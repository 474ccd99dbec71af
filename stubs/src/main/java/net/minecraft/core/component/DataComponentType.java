// Stand-in of Minecraft 1.21.1: a typed key for a value an ItemStack carries.
package net.minecraft.core.component;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/**
 * A component key that here keeps only a network codec, which stays null unless
 * networkSynchronized was called before build.
 */
public final class DataComponentType<T> {
    @Nullable private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private DataComponentType(@Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) { this.streamCodec = streamCodec; }

    public static <T> Builder<T> builder() { return new Builder<>(); }

    @Nullable public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }

    public static final class Builder<T> {
        @Nullable private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) { streamCodec = codec; return this; }

        public DataComponentType<T> build() { return new DataComponentType<>(streamCodec); }
    }
}

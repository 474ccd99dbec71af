// Stand-in of DataFixerUpper: a codec here reads a value from JSON (the data files the host loads).
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.function.Supplier;

public interface Codec<A> {
    A parse(JsonElement json);

    static <A> Codec<A> unit(A value) { return json -> value; }
    static <A> Codec<A> unit(Supplier<A> value) { return json -> value.get(); }

    Codec<String> STRING = JsonElement::getAsString;
    Codec<Integer> INT = JsonElement::getAsInt;
    Codec<Float> FLOAT = JsonElement::getAsFloat;

    /** The value of the named field of an object. */
    default MapCodec<A> fieldOf(String name) { return json -> parse(json.get(name)); }

    /** Stand-in: the NBT form, for codecs built over {@code CompoundTag.CODEC}; JSON-only codecs have none. */
    default A fromNbt(net.minecraft.nbt.Tag tag) { throw new UnsupportedOperationException("this codec reads JSON only"); }
    default net.minecraft.nbt.Tag toNbt(A value) { throw new UnsupportedOperationException("this codec reads JSON only"); }

    /** The same data seen as another type, both ways. */
    default <B> Codec<B> xmap(java.util.function.Function<? super A, ? extends B> to, java.util.function.Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<B>() {
            @Override public B parse(JsonElement json) { return to.apply(self.parse(json)); }
            @Override public B fromNbt(net.minecraft.nbt.Tag tag) { return to.apply(self.fromNbt(tag)); }
            @Override public net.minecraft.nbt.Tag toNbt(B value) { return self.toNbt(from.apply(value)); }
        };
    }

    /** The named field of an object, empty when the object lacks it. */
    default MapCodec<java.util.Optional<A>> optionalFieldOf(String name) {
        return json -> json.has(name) ? java.util.Optional.of(parse(json.get(name))) : java.util.Optional.empty();
    }
}

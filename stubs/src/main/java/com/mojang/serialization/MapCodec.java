// Stand-in of DataFixerUpper: a codec of the fields of one JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;

public interface MapCodec<A> {
    A decode(JsonObject json);

    default <B> MapCodec<B> xmap(java.util.function.Function<? super A, ? extends B> to, java.util.function.Function<? super B, ? extends A> from) {
        return json -> to.apply(decode(json));
    }

    /** This field as one of a record's, read alone. */
    default <O> com.mojang.serialization.codecs.RecordCodecBuilder<O, A> forGetter(java.util.function.Function<O, A> getter) {
        return com.mojang.serialization.codecs.RecordCodecBuilder.of(this::decode);
    }

    /** The codec of a whole object made of these fields. */
    default Codec<A> codec() { return json -> decode(json.getAsJsonObject()); }
}

// Stand-in of DataFixerUpper: builds a record's codec from its fields' codecs (one or two fields).
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of {@code O} (or, once applied, the whole of it) read from a JSON object. */
public final class RecordCodecBuilder<O, F> {
    private final Function<JsonObject, F> reader;

    private RecordCodecBuilder(Function<JsonObject, F> reader) { this.reader = reader; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<JsonObject, F> reader) { return new RecordCodecBuilder<>(reader); }

    public F read(JsonObject json) { return reader.apply(json); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return built::read;
    }

    public static final class Instance<O> {
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) { return new P1<>(f1); }
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) { return new P2<>(f1, f2); }
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, Function<F1, O> ctor) { return new RecordCodecBuilder<>(j -> ctor.apply(f1.read(j))); }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, BiFunction<F1, F2, O> ctor) { return new RecordCodecBuilder<>(j -> ctor.apply(f1.read(j), f2.read(j))); }
    }
}

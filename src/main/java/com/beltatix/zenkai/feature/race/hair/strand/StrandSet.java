package com.beltatix.zenkai.feature.race.hair.strand;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * An ordered collection of {@link Strand}s — one wig piece (e.g. a head piece or a beard).
 */
public record StrandSet(@Nullable String name, List<Strand> strands) {

    public StrandSet {
        // List.copyOf rejects null elements and gives an unmodifiable list, so later changes to
        // the caller's list don't leak in.
        strands = List.copyOf(strands); // defensive + immutable
    }

    /** Total cube count across all strands. */
    public int cubeCount() {
        int n = 0;
        // Counts every segment, including degenerate ones the geometry writer turns into no cube.
        for (Strand s : strands) n += s.segments().size();
        return n;
    }

    public boolean isEmpty() {
        // True both for no strands and for strands that are all empty.
        return cubeCount() == 0;
    }

    @Nullable
    public String name() {
        return name;
    }

    /**
     * A head/beard piece: the base form plus optional per-form sets for the SSJ forms.
     */
    public record Variants(StrandSet base, @Nullable StrandSet ssj, @Nullable StrandSet ssj2, @Nullable StrandSet ssj3,
                           @Nullable StrandSet ssj4) {
        /** Without an SSJ4 set. */
        public Variants(StrandSet base, @Nullable StrandSet ssj, @Nullable StrandSet ssj2, @Nullable StrandSet ssj3) {
            // The four-form constructor leaves ssj4 null.
            this(base, ssj, ssj2, ssj3, null);
        }

        /** Convenience for a single form (no per-form sets). */
        public static Variants single(StrandSet base) {
            return new Variants(base, null, null, null, null);
        }

        /** True if any per-form set exists. */
        public boolean hasForms() {
            // Only the per-form slots are checked; base does not count.
            return ssj != null || ssj2 != null || ssj3 != null || ssj4 != null;
        }

        @Nullable
        public StrandSet ssj() {
            return ssj;
        }

        @Nullable
        public StrandSet ssj2() {
            return ssj2;
        }

        @Nullable
        public StrandSet ssj3() {
            return ssj3;
        }

        @Nullable
        public StrandSet ssj4() {
            return ssj4;
        }
    }
}

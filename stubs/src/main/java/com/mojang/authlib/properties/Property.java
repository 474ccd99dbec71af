// Stand-in of Mojang authlib: only the members this mod calls, with plain bodies.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) { this(name, value, null); }
}

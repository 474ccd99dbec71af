// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

/** Skins by profile; with no skin server, every profile gets its default skin. */
public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) { return DefaultPlayerSkin.get(profile.getId()); }
}

// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Before an entity's name tag is drawn. */
public class RenderNameTagEvent extends Event {
    public RenderNameTagEvent(net.minecraft.world.entity.Entity entity) {}
}

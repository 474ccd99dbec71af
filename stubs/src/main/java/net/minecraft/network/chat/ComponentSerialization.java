// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Components on the wire: contents, style, then siblings, recursively. */
public final class ComponentSerialization {
    private ComponentSerialization() {}

    /**
     * A hand-made binary layout, not Minecraft's. Minecraft's STREAM_CODEC carries the component
     * through its Codec as NBT with registry access, so bytes written by one side don't read on
     * the other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private static void write(ByteBuf buf, Component c) {
        // A Component that is not a MutableComponent fails this cast with ClassCastException;
        // Minecraft's codec takes any Component.
        MutableComponent m = (MutableComponent) c;
        buf.writeBoolean(m.text != null);
        if (m.text != null) {
            ByteBufCodecs.STRING_UTF8.encode(buf, m.text);
        } else {
            ByteBufCodecs.STRING_UTF8.encode(buf, m.key);
            buf.writeBoolean(m.fallback != null);
            if (m.fallback != null) ByteBufCodecs.STRING_UTF8.encode(buf, m.fallback);
            FriendlyByteBuf.writeVarInt(buf, m.args.length);
            for (Object a : m.args) {
                if (a instanceof Component ac) { buf.writeByte(0); write(buf, ac); }
                else if (a instanceof Integer i) { buf.writeByte(1); buf.writeInt(i); }
                else if (a instanceof Double d) { buf.writeByte(2); buf.writeDouble(d); }
                else if (a instanceof Boolean b) { buf.writeByte(3); buf.writeBoolean(b); }
                else { buf.writeByte(4); ByteBufCodecs.STRING_UTF8.encode(buf, String.valueOf(a)); }
            }
        }
        Style s = m.getStyle();
        buf.writeBoolean(s.color != null);
        if (s.color != null) buf.writeInt(s.color);
        for (Boolean b : s.flags) buf.writeByte(b == null ? 0 : b ? 2 : 1);
        FriendlyByteBuf.writeVarInt(buf, m.getSiblings().size());
        for (Component sib : m.getSiblings()) write(buf, sib);
    }

    private static Component read(ByteBuf buf) {
        MutableComponent m;
        if (buf.readBoolean()) {
            m = Component.literal(ByteBufCodecs.STRING_UTF8.decode(buf));
        } else {
            String key = ByteBufCodecs.STRING_UTF8.decode(buf);
            String fallback = buf.readBoolean() ? ByteBufCodecs.STRING_UTF8.decode(buf) : null;
            Object[] args = new Object[FriendlyByteBuf.readVarInt(buf)];
            for (int i = 0; i < args.length; i++) {
                args[i] = switch (buf.readByte()) {
                    case 0 -> read(buf);
                    case 1 -> buf.readInt();
                    case 2 -> buf.readDouble();
                    case 3 -> buf.readBoolean();
                    default -> ByteBufCodecs.STRING_UTF8.decode(buf);
                };
            }
            m = Component.translatableWithFallback(key, fallback, args);
        }
        Integer color = buf.readBoolean() ? buf.readInt() : null;
        Boolean[] f = new Boolean[5];
        for (int i = 0; i < 5; i++) { byte b = buf.readByte(); f[i] = b == 0 ? null : b == 2; }
        m.setStyle(new Style(color, f));
        for (int n = FriendlyByteBuf.readVarInt(buf); n > 0; n--) m.append(read(buf));
        return m;
    }
}

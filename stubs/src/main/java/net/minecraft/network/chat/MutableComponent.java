// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;

/** A literal text (text != null) or a translation (key, optional fallback, args), with a style and siblings. */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    @Nullable final String text, key, fallback;
    final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, @Nullable String fallback, Object[] args) {
        this.text = text; this.key = key; this.fallback = fallback; this.args = args;
    }

    public Style getStyle() { return style; }

    @Override
    public ComponentContents getContents() {
        return key != null ? new net.minecraft.network.chat.contents.TranslatableContents(key, fallback, args)
                : new net.minecraft.network.chat.contents.PlainTextContents(text);
    }

    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, fallback, args).setStyle(style);
        c.siblings.addAll(siblings);
        return c;
    }
    public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    /**
     * The own text, without siblings: a translation fills %s / %n$s from its args, or shows the template as is if
     * they don't fit; with no language loaded a key shows its args after it, as {@code key[arg1, arg2]}.
     */
    String ownText() {
        if (text != null) return text;
        if (fallback == null && args.length > 0)
            return key + Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toList();
        // Minecraft looks the key up in its loaded language and formats that text. Here the
        // fallback, or else the key itself, is the template.
        String template = fallback != null ? fallback : key;
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(template);
        int at = 0, next = 0;
        while (m.find()) {
            sb.append(template, at, m.start());
            at = m.end();
            String conv = m.group(2);
            if ("%".equals(conv) && m.group(1) == null) { sb.append('%'); continue; }
            if (!"s".equals(conv)) return template;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return template;
            Object a = args[index];
            sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        return sb.append(template.substring(at)).toString();
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    public FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        parts.add(FormattedCharSequence.forward(ownText(), style));
        for (Component s : siblings) {
            FormattedCharSequence inner = s.getVisualOrderText();
            parts.add(sink -> inner.accept((i, st, cp) -> sink.accept(i, st.applyTo(style), cp)));
        }
        return FormattedCharSequence.composite(parts);
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Objects.equals(fallback, c.fallback) && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return Objects.hash(text, key, fallback, Arrays.hashCode(args), style, siblings); }
    /**
     * Gives the plain text. Minecraft's toString prints a debug form of the contents, style and
     * siblings.
     */
    @Override public String toString() { return getString(); }
}

// Stand-in of the game's own commands that a player (and the mod's dev tools) run: /summon, /tp, /give, /kill, /time set, /gamerule.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

/**
 * The game's commands that the mod's code runs and a player has. Targets are a player name, {@code @s}, {@code @p},
 * {@code @a}, {@code @e} or {@code @e[type=<id>]}, or an entity UUID; coordinates may be {@code ~}-relative.
 */
final class HostCommands {
    private HostCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .executes(c -> summon(c, ""))
                        .then(Commands.argument("pos_nbt", StringArgumentType.greedyString()).executes(c -> summon(c, StringArgumentType.getString(c, "pos_nbt"))))));
        dispatcher.register(Commands.literal("tp").requires(s -> s.hasPermission(2))
                .then(Commands.argument("args", StringArgumentType.greedyString()).executes(HostCommands::teleport)));
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("args", StringArgumentType.greedyString()).executes(HostCommands::give)));
        dispatcher.register(Commands.literal("kill").requires(s -> s.hasPermission(2))
                .executes(c -> kill(c.getSource(), List.of(self(c.getSource()))))
                .then(Commands.argument("targets", StringArgumentType.greedyString())
                        .executes(c -> kill(c.getSource(), targets(c.getSource(), StringArgumentType.getString(c, "targets"))))));
        dispatcher.register(Commands.literal("time").requires(s -> s.hasPermission(2))
                .then(Commands.literal("set").then(Commands.argument("time", StringArgumentType.word()).executes(HostCommands::setTime))));
        // One literal a registered rule, the game's and the mods' (all of them true/false rules here).
        var gamerule = Commands.literal("gamerule").requires(s -> s.hasPermission(2));
        for (GameRules.Key<?> key : GameRules.keys()) {
            @SuppressWarnings("unchecked") GameRules.Key<GameRules.BooleanValue> rule = (GameRules.Key<GameRules.BooleanValue>) key;
            gamerule.then(Commands.literal(key.getId()).executes(c -> queryRule(c.getSource(), rule))
                    .then(Commands.argument("value", BoolArgumentType.bool()).executes(c -> setRule(c.getSource(), rule, BoolArgumentType.getBool(c, "value")))));
        }
        dispatcher.register(gamerule);
    }

    // ---- the commands ----

    private static int summon(CommandContext<CommandSourceStack> c, String posAndNbt) throws CommandSyntaxException {
        CommandSourceStack source = c.getSource();
        ResourceLocation id = ResourceLocationArgument.getId(c, "entity");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        if (type == null) throw new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:entity_type'");
        String[] words = posAndNbt.isEmpty() ? new String[0] : posAndNbt.split(" ", 4);
        // The game's /summon uses the source's position, even when no entity runs it, and rejects
        // one or two coordinates; here self throws with no entity, and a partial position falls
        // back to the entity's.
        Vec3 here = self(source).position();
        Vec3 pos = words.length >= 3 ? new Vec3(coordinate(words[0], here.x), coordinate(words[1], here.y), coordinate(words[2], here.z)) : here;
        CompoundTag tag = words.length == 4 ? new Snbt(words[3]).compound() : new CompoundTag();
        ServerLevel level = source.getLevel();
        Entity entity = type.create(level);
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
        if (!tag.isEmpty()) entity.load(tag);
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (tag.isEmpty() && entity instanceof Mob mob)
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), MobSpawnType.COMMAND, null);
        level.addFreshEntity(entity);
        source.sendSuccess(() -> Component.literal("Summoned new " + entity.getDisplayName().getString()), true);
        return 1;
    }

    /** {@code tp <x y z>}, {@code tp <targets> <x y z>}, {@code tp <destination>}, {@code tp <targets> <destination>}. */
    private static int teleport(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        CommandSourceStack source = c.getSource();
        String[] w = StringArgumentType.getString(c, "args").split(" ");
        List<Entity> targets = w.length == 1 || w.length == 3 ? List.of(self(source)) : targets(source, w[0]);
        Entity destination = w.length <= 2 ? one(targets(source, w[w.length - 1])) : null;
        // The game's tp also takes a rotation or a facing clause after the coordinates; any such
        // extra word fails here.
        if (w.length > 4) throw new CommandSyntaxException("Incorrect argument for command");
        for (Entity e : targets) {
            Vec3 to = destination != null ? destination.position() : new Vec3(coordinate(w[w.length - 3], e.getX()),
                    coordinate(w[w.length - 2], e.getY()), coordinate(w[w.length - 1], e.getZ()));
            ServerLevel level = destination != null ? (ServerLevel) destination.level() : (ServerLevel) e.level();
            // A non-player stays in its own level here even when the destination is in another
            // dimension; the game's tp moves it across.
            if (e instanceof ServerPlayer sp) sp.teleportTo(level, to.x, to.y, to.z, sp.getYRot(), sp.getXRot());
            else e.teleportTo(to.x, to.y, to.z);
        }
        Entity first = targets.get(0);
        String what = targets.size() == 1 ? first.getDisplayName().getString() : targets.size() + " entities";
        source.sendSuccess(() -> Component.literal(destination != null ? "Teleported " + what + " to " + destination.getDisplayName().getString()
                : String.format(Locale.ROOT, "Teleported %s to %f, %f, %f", what, first.getX(), first.getY(), first.getZ())), true);
        return targets.size();
    }

    /** {@code give <targets> <item> [count]}: into the inventory; what does not fit drops at the player's feet. */
    private static int give(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        CommandSourceStack source = c.getSource();
        String[] w = StringArgumentType.getString(c, "args").split(" ");
        if (w.length < 2 || w.length > 3) throw new CommandSyntaxException("Incorrect argument for command");
        ResourceLocation id = ResourceLocation.tryParse(w[1]);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null) throw new CommandSyntaxException("Unknown item '" + w[1] + "'");
        int count;
        try {
            count = w.length == 3 ? Integer.parseInt(w[2]) : 1;
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + w[2] + "'");
        }
        // The game also refuses more than a hundred stacks of the item; no upper bound is checked
        // here.
        if (count < 1) throw new CommandSyntaxException("Integer must not be less than 1, found " + count);
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : targets(source, w[0])) if (e instanceof ServerPlayer sp) players.add(sp);
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        for (ServerPlayer sp : players) {
            ItemStack stack = new ItemStack(item, count);
            if (!sp.getInventory().add(stack) || !stack.isEmpty()) sp.drop(stack, false, false);
        }
        String who = players.size() == 1 ? players.get(0).getDisplayName().getString() : players.size() + " players";
        source.sendSuccess(() -> Component.literal("Gave " + count + " [" + new ItemStack(item).getHoverName().getString() + "] to " + who), true);
        return players.size();
    }

    private static int kill(CommandSourceStack source, List<Entity> targets) {
        for (Entity e : targets) e.kill();
        source.sendSuccess(() -> Component.literal(targets.size() == 1 ? "Killed " + targets.get(0).getDisplayName().getString()
                : "Killed " + targets.size() + " entities"), true);
        return targets.size();
    }

    /** {@code time set day|noon|night|midnight|<ticks>}, on every level. */
    private static int setTime(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String arg = StringArgumentType.getString(c, "time");
        int time = switch (arg) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> {
                try {
                    // The game's time argument also takes a d, s or t unit suffix, such as 1d,
                    // which fails here, and refuses negative ticks, which pass here.
                    yield Integer.parseInt(arg);
                } catch (NumberFormatException e) {
                    throw new CommandSyntaxException("Invalid time '" + arg + "'");
                }
            }
        };
        for (ServerLevel level : c.getSource().getServer().getAllLevels()) level.setDayTime(time);
        c.getSource().sendSuccess(() -> Component.literal("Set the time to " + time), true);
        // The game returns the day time modulo 24000; this returns the value set, so 30000 gives
        // 30000 rather than 6000.
        return time;
    }

    /** {@code gamerule <rule>}: says the rule's value. */
    private static int queryRule(CommandSourceStack source, GameRules.Key<GameRules.BooleanValue> key) {
        boolean value = source.getServer().getGameRules().getBoolean(key);
        source.sendSuccess(() -> Component.literal("Gamerule " + key.getId() + " is currently set to: " + value), false);
        return value ? 1 : 0;
    }

    /** {@code gamerule <rule> <value>}: sets the rule for the whole server (every level reads the server's rules). */
    private static int setRule(CommandSourceStack source, GameRules.Key<GameRules.BooleanValue> key, boolean value) {
        source.getServer().getGameRules().getRule(key).set(value, source.getServer());
        source.sendSuccess(() -> Component.literal("Gamerule " + key.getId() + " is now set to: " + value), true);
        return value ? 1 : 0;
    }

    // ---- arguments ----

    private static Entity self(CommandSourceStack source) throws CommandSyntaxException {
        Entity e = source.getEntity();
        if (e == null) throw new CommandSyntaxException("An entity is required to run this command here");
        return e;
    }

    private static Entity one(List<Entity> entities) throws CommandSyntaxException {
        if (entities.size() != 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        return entities.get(0);
    }

    /** The entities a target names; none found is an error, as in the game. */
    private static List<Entity> targets(CommandSourceStack source, String target) throws CommandSyntaxException {
        List<Entity> out = new ArrayList<>();
        ServerLevel level = source.getLevel();
        // Here @p is the running entity, of any kind; the game's @p picks the player nearest the
        // source's position.
        if (target.equals("@s") || target.equals("@p")) {
            if (source.getEntity() != null) out.add(source.getEntity());
        } else if (target.equals("@a")) {
            out.addAll(source.getServer().getPlayerList().getPlayers());
        } else if (target.equals("@e") || target.startsWith("@e[type=") && target.endsWith("]")) {
            ResourceLocation type = target.equals("@e") ? null : ResourceLocation.tryParse(target.substring(8, target.length() - 1));
            // @e here, like a UUID below, looks only in the source's level, where the game
            // searches every level for an @e with no position limits or for a UUID.
            for (Entity e : level.getAllEntities())
                if (e.isAlive() && (type == null || e.getType() != null && type.equals(EntityType.getKey(e.getType())))) out.add(e);
        } else if (target.startsWith("@")) {
            // @r and any other filter, such as a negated type or a tag, end here; the game parses
            // them.
            throw new CommandSyntaxException("Unknown selector type '" + target + "'");
        } else {
            ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(target);
            if (p != null) out.add(p);
            else {
                try {
                    Entity e = level.getEntity(UUID.fromString(target));
                    if (e != null) out.add(e);
                } catch (IllegalArgumentException notUuid) {
                    // a name that no player has
                }
            }
        }
        if (out.isEmpty()) throw new CommandSyntaxException(target.startsWith("@e") || target.contains("-") ? "No entity was found" : "No player was found");
        return out;
    }

    /** A coordinate: a number, or {@code ~} / {@code ~n} from {@code here}. */
    private static double coordinate(String word, double here) throws CommandSyntaxException {
        try {
            if (word.startsWith("~")) return here + (word.length() == 1 ? 0 : Double.parseDouble(word.substring(1)));
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a coordinate, found '" + word + "'");
        }
    }

    /** The game's text form of NBT (SNBT): compounds, lists, quoted or plain strings, numbers with their suffix. */
    private static final class Snbt {
        private final String s;
        private int i;

        Snbt(String s) { this.s = s.strip(); }

        CompoundTag compound() throws CommandSyntaxException {
            Tag t = value();
            if (!(t instanceof CompoundTag c) || i != s.length()) throw new CommandSyntaxException("Invalid NBT: " + s);
            return c;
        }

        private Tag value() throws CommandSyntaxException {
            skip();
            if (i >= s.length()) throw new CommandSyntaxException("Invalid NBT: " + s);
            char ch = s.charAt(i);
            if (ch == '{') {
                CompoundTag tag = new CompoundTag();
                i++;
                skip();
                while (peek() != '}') {
                    skip();
                    String key = isQuote(peek()) ? quoted() : plain();
                    skip();
                    expect(':');
                    tag.put(key, value());
                    skip();
                    if (peek() == ',') i++;
                    else if (peek() != '}') throw new CommandSyntaxException("Invalid NBT: " + s);
                    skip();
                }
                i++;
                return tag;
            }
            if (ch == '[') {
                ListTag list = new ListTag();
                i++;
                skip();
                while (peek() != ']') {
                    list.add(value());
                    skip();
                    if (peek() == ',') i++;
                    else if (peek() != ']') throw new CommandSyntaxException("Invalid NBT: " + s);
                    skip();
                }
                i++;
                return list;
            }
            if (isQuote(ch)) return net.minecraft.nbt.StringTag.valueOf(quoted());
            return literal(plain());
        }

        private static Tag literal(String w) {
            // Only lowercase true and false become bytes here; the game's parser takes them in any
            // case, so TRUE stays a string here.
            if (w.equals("true")) return net.minecraft.nbt.ByteTag.valueOf((byte) 1);
            if (w.equals("false")) return net.minecraft.nbt.ByteTag.valueOf((byte) 0);
            try {
                char last = Character.toLowerCase(w.charAt(w.length() - 1));
                String n = w.substring(0, w.length() - 1);
                switch (last) {
                    case 'b': return net.minecraft.nbt.ByteTag.valueOf(Byte.parseByte(n));
                    case 's': return net.minecraft.nbt.ShortTag.valueOf(Short.parseShort(n));
                    case 'l': return net.minecraft.nbt.LongTag.valueOf(Long.parseLong(n));
                    case 'f': return net.minecraft.nbt.FloatTag.valueOf(Float.parseFloat(n));
                    case 'd': return net.minecraft.nbt.DoubleTag.valueOf(Double.parseDouble(n));
                    default:
                }
                if (w.contains(".")) return net.minecraft.nbt.DoubleTag.valueOf(Double.parseDouble(w));
                return net.minecraft.nbt.IntTag.valueOf(Integer.parseInt(w));
            } catch (NumberFormatException e) {
                return net.minecraft.nbt.StringTag.valueOf(w);
            }
        }

        private static boolean isQuote(char c) { return c == '"' || c == '\''; }

        private String quoted() {
            char q = s.charAt(i++);
            StringBuilder out = new StringBuilder();
            while (i < s.length() && s.charAt(i) != q) {
                // Any character after a backslash is kept as it is here; the game's reader allows
                // only an escaped quote or backslash and fails on others.
                if (s.charAt(i) == '\\' && i + 1 < s.length()) i++;
                out.append(s.charAt(i++));
            }
            i++;
            return out.toString();
        }

        private String plain() throws CommandSyntaxException {
            int start = i;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_-.+".indexOf(s.charAt(i)) >= 0)) i++;
            if (start == i) throw new CommandSyntaxException("Invalid NBT: " + s);
            return s.substring(start, i);
        }

        private char peek() throws CommandSyntaxException {
            if (i >= s.length()) throw new CommandSyntaxException("Invalid NBT: " + s);
            return s.charAt(i);
        }

        private void expect(char c) throws CommandSyntaxException {
            if (peek() != c) throw new CommandSyntaxException("Invalid NBT: " + s);
            i++;
        }

        private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    }
}

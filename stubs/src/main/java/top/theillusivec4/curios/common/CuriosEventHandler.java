// Stand-in of Curios 9 (NeoForge 1.21.1): its own parts on the game's bus, the /curios replace command and the drops of a death.
package top.theillusivec4.curios.common;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** What Curios itself does in a game: a command that puts an item in a player's curio slot, and a dead player's worn curios among its drops. */
public final class CuriosEventHandler {
    private CuriosEventHandler() {}

    /** Curios's listeners on the game's bus, as the mod hooks them in when it loads. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(CuriosEventHandler::registerCommands);
        NeoForge.EVENT_BUS.addListener(CuriosEventHandler::dropCurios);
    }

    /** {@code /curios replace <slotId> <index> <player> with <item> [amount]}: the item goes in that slot of the player's curio inventory. */
    private static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("curios").requires(s -> s.hasPermission(2))
                .then(Commands.literal("replace").then(Commands.argument("slot", StringArgumentType.word())
                        .then(Commands.argument("index", IntegerArgumentType.integer(0)).then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.literal("with").then(Commands.argument("item", ResourceLocationArgument.id())
                                        .executes(c -> replace(c, 1))
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(c -> replace(c, IntegerArgumentType.getInteger(c, "amount")))))))))));
    }

    private static int replace(CommandContext<CommandSourceStack> c, int amount) throws CommandSyntaxException {
        String slot = StringArgumentType.getString(c, "slot"), name = StringArgumentType.getString(c, "player");
        int index = IntegerArgumentType.getInteger(c, "index");
        ServerPlayer player = name.equals("@s") && c.getSource().getEntity() instanceof ServerPlayer self ? self
                : c.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (player == null) throw new CommandSyntaxException("No player was found");
        ResourceLocation id = ResourceLocationArgument.getId(c, "item");
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) throw new CommandSyntaxException("Unknown item '" + id + "'");
        IDynamicStackHandler stacks = CuriosApi.getCuriosInventory(player).flatMap(inv -> inv.getStacksHandler(slot))
                .map(h -> h.getStacks()).orElseThrow(() -> new CommandSyntaxException("Unknown slot type '" + slot + "'"));
        if (index >= stacks.getSlots()) throw new CommandSyntaxException("The " + slot + " slots go from 0 to " + (stacks.getSlots() - 1));
        stacks.setStackInSlot(index, new ItemStack(item, amount));
        c.getSource().sendSuccess(() -> Component.literal("Put " + amount + " " + id + " in the " + slot + " slot " + index + " of "
                + player.getGameProfile().getName()), true);
        return 1;
    }

    /** A player's death: unless the world keeps inventories, each worn curio leaves its slot and joins the drops, before the drops reach the level. */
    private static void dropCurios(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Player player) || !(player.level() instanceof ServerLevel level)
                || level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> inv.getCurios().values().forEach(h -> {
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack stack = h.getStacks().getStackInSlot(i);
                if (stack.isEmpty()) continue;
                h.getStacks().setStackInSlot(i, ItemStack.EMPTY);
                event.getDrops().add(new ItemEntity(level, player.getX(), player.getY() + 1.3, player.getZ(), stack));
            }
        }));
    }
}

/*
 * Drives the /zenkai command tree through the server's own dispatcher, acting as a fake player
 * whose system messages are captured as plain strings, and each step checks the newest captured
 * line. The steps run in a fixed order: build a debug party, clear it, ask for rage status, send
 * invalid arguments, change race and run a full reset, then retry with permission 0. Party state
 * lives in the server-wide PartyManager, so the finally block disbands any party the fake player
 * still has, even when an assertion throws.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El árbol /zenkai por el dispatcher del servidor: ramas que responden y argumentos erróneos con su mensaje. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class CommandGameTests {
    private CommandGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void zenkaiTreeAnswersAndRejects(GameTestHelper helper) {
        List<String> chat = new ArrayList<>();
        // Overriding sendSystemMessage routes both command feedback and dispatcher errors into
        // chat, which is the only thing the assertions read.
        FakePlayer op = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "cmd-test")) {
            @Override public void sendSystemMessage(Component message) { chat.add(message.getString()); }
        };
        BlockPos at = helper.absolutePos(BlockPos.ZERO.above());
        op.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        Commands commands = op.server.getCommands();
        // Permission level 2 is used for the commands under test; a separate level-0 source is
        // built at the end to check that non-operators are refused.
        CommandSourceStack source = op.createCommandSourceStack().withPermission(2);
        PartyManager pm = PartyManager.get(op.server);
        try {
            // performPrefixedCommand strips one leading slash, so this call and the later ones
            // without a slash reach the same tree.
            commands.performPrefixedCommand(source, "/zenkai debug party 2");
            // Three members means the fake player plus the two companions requested by the
            // argument 2.
            helper.assertTrue(pm.partyOf(op.getUUID()) != null && pm.partyOf(op.getUUID()).members.size() == 3,
                    "dos compañeros falsos en la party: " + chat);
            helper.assertTrue(last(chat).startsWith("Party de prueba: +2"), "mensaje de la party: " + chat);
            commands.performPrefixedCommand(source, "zenkai debug party clear");
            // After clear, only the player remains, so partyOf still returns a party and its size
            // is 1.
            helper.assertTrue(pm.partyOf(op.getUUID()).members.size() == 1, "los falsos se van: " + chat);

            commands.performPrefixedCommand(source, "zenkai rage status");
            helper.assertTrue(last(chat).startsWith("[Zenkai] Enfriamiento de aliados: "), "estado de la furia: " + chat);

            commands.performPrefixedCommand(source, "zenkai debug dummy spawn spam_ki nope");
            helper.assertTrue(last(chat).equals("[Zenkai] Tipo de técnica desconocido: nope"), "tipo desconocido: " + chat);
            commands.performPrefixedCommand(source, "zenkai debug stun 0");
            // Zero fails Brigadier's integer bound check before any command body runs, so the
            // expected reply is Brigadier's own text rather than a [Zenkai] line.
            helper.assertTrue(last(chat).startsWith("Integer must not be less than 1"), "stun 0 no es válido: " + chat);

            commands.performPrefixedCommand(source, "zenkai race set elf");
            helper.assertTrue(last(chat).equals("[Zenkai] Raza desconocida: elf"), "raza desconocida: " + chat);
            commands.performPrefixedCommand(source, "zenkai race set saiyan");
            // Choosing a valid race first means the reset starts from a chosen race, so the
            // assertion below shows that the choice was undone.
            commands.performPrefixedCommand(source, "zenkai reset full @s");
            PlayerStatsAttachment att = PlayerStatsAttachment.get(op);
            helper.assertTrue(!att.isRaceChosen() && att.isReincarnating(), "el reset total vuelve a la elección de raza");

            // Counting messages first proves the level-0 call produced exactly one reply, and that
            // reply must not be a [Zenkai] line.
            int before = chat.size();
            commands.performPrefixedCommand(op.createCommandSourceStack().withPermission(0), "zenkai rage status");
            helper.assertTrue(chat.size() == before + 1 && !last(chat).startsWith("[Zenkai]"), "sin permiso no hay /zenkai: " + chat);
        } finally {
            PartyManager.Party party = pm.partyOf(op.getUUID());
            if (party != null) pm.disband(party);
        }
        helper.succeed();
    }

    /**
     * An empty chat yields "" instead of an index exception, so the assertions fail with their own
     * message.
     */
    private static String last(List<String> chat) { return chat.isEmpty() ? "" : chat.get(chat.size() - 1); }
}

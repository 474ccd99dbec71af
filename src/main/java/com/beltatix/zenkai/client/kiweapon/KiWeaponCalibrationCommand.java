package com.beltatix.zenkai.client.kiweapon;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Calibración en vivo del transform de mano del orbe, manejada con comandos de
 * chat (client‑side, sin red):
 *
 * <pre>
 *   /zenkaiweapon get                 → muestra los 7 valores + a qué va aplicado
 *   /zenkaiweapon set x|y|z|rx|ry|rz|s &lt;v&gt;   → fija un componente
 *   /zenkaiweapon mode fp|tp          → edita la vista 1ª o 3ª persona
 *   /zenkaiweapon arm right|left      → qué brazo editar
 *   /zenkaiweapon tilt &lt;grados&gt;         → inclinación de empuñadura
 *   /zenkaiweapon fpscale &lt;v&gt;           → escala visual en 1ª persona
 *   /zenkaiweapon axes                → ejes en vivo (X rojo=costado, Y verde=apuntador, Z azul=arriba)
 *   /zenkaiweapon reset               → restablece la calibración en edición
 * </pre>
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class KiWeaponCalibrationCommand {
    private KiWeaponCalibrationCommand() { }

    @SubscribeEvent
    public static void onRegister(RegisterClientCommandsEvent e) {
        // All subcommands change client-side static fields only. Every branch except "axes"
        // replies with a report and returns 1.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("zenkaiweapon")
                .then(Commands.literal("get").executes(ctx -> report(ctx.getSource())))
                .then(Commands.literal("reset").executes(ctx -> {
                    // Reset applies only to the calibration returned by editing(), not to every
                    // view and arm.
                    KiWeaponCalibration.editing().reset();
                    return report(ctx.getSource());
                }))
                .then(Commands.literal("mode")
                        .then(Commands.literal("fp").executes(ctx -> { KiWeaponCalibration.editingFirst = true;  return report(ctx.getSource()); }))
                        .then(Commands.literal("tp").executes(ctx -> { KiWeaponCalibration.editingFirst = false; return report(ctx.getSource()); })))
                .then(Commands.literal("arm")
                        .then(Commands.literal("right").executes(ctx -> { KiWeaponCalibration.editingArm = HumanoidArm.RIGHT; return report(ctx.getSource()); }))
                        .then(Commands.literal("left").executes(ctx -> { KiWeaponCalibration.editingArm = HumanoidArm.LEFT; return report(ctx.getSource()); })))
                .then(Commands.literal("tilt")
                        .then(Commands.argument("deg", FloatArgumentType.floatArg(-90F, 90F))
                                .executes(ctx -> { KiWeaponVfx.tiltDegrees = FloatArgumentType.getFloat(ctx, "deg"); return reportShape(ctx.getSource()); })))
                .then(Commands.literal("fpscale")
                        .then(Commands.argument("v", FloatArgumentType.floatArg(0.1F, 2.0F))
                                .executes(ctx -> { KiWeaponVfx.firstPersonScale = FloatArgumentType.getFloat(ctx, "v"); return reportShape(ctx.getSource()); })))
                .then(Commands.literal("axes")
                        .executes(ctx -> {
                            // This is a toggle, so running "axes" a second time turns the axes off
                            // again.
                            KiWeaponVfx.showAxes = !KiWeaponVfx.showAxes;
                            ctx.getSource().sendSuccess(() -> Component.literal(KiWeaponVfx.showAxes
                                    ? "[ZenkaiWeapon] Ejes ON: X rojo = costado, Y verde = hacia donde apunta la hoja, Z azul = arriba con el brazo colgando."
                                    : "[ZenkaiWeapon] Ejes OFF."), false);
                            return 1;
                        }));

        // /zenkaiweapon set x|y|z|rx|ry|rz|s <v>
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.literal("set");
        // Each literal gets its own lambda that captures its axis string. Values are not bounded,
        // so zero or negative scale is accepted.
        for (String axis : new String[]{"x", "y", "z", "rx", "ry", "rz", "s"}) {
            set.then(Commands.literal(axis).then(Commands.argument("value", FloatArgumentType.floatArg())
                    .executes(ctx -> {
                        float v = FloatArgumentType.getFloat(ctx, "value");
                        KiWeaponCalibration c = KiWeaponCalibration.editing();
                        // Any axis not matched above falls to default, which writes the scale.
                        // Only "s" reaches it here.
                        switch (axis) {
                            case "x" -> c.x = v;   case "y" -> c.y = v;   case "z" -> c.z = v;
                            case "rx" -> c.rx = v; case "ry" -> c.ry = v; case "rz" -> c.rz = v;
                            default -> c.s = v;
                        }
                        return report(ctx.getSource());
                    })));
        }
        // "set" is attached as a child of root before root is registered.
        e.getDispatcher().register(root.then(set));
    }

    /** Línea con la inclinación de empuñadura y la escala en 1ª persona. */
    private static int reportShape(CommandSourceStack src) {
        // String.format uses the default locale, so decimals may show a comma separator.
        String msg = String.format(
                "[ZenkaiWeapon] inclinación de empuñadura=%.1f°  escala en 1ª persona=%.2f",
                KiWeaponVfx.tiltDegrees, KiWeaponVfx.firstPersonScale);
        src.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    /**
     * The reply shows the calibration currently being edited and the first-person path last
     * recorded in KiWeaponFirstPerson.lastPath.
     */
    private static int report(CommandSourceStack src) {
        KiWeaponCalibration c = KiWeaponCalibration.editing();
        String msg = String.format(
                "[ZenkaiWeapon][%s] pos=(%.3f, %.3f, %.3f)  rot=(%.1f, %.1f, %.1f)  scale=%.2f  | 1ª persona usa: %s",
                KiWeaponCalibration.editingName(), c.x, c.y, c.z, c.rx, c.ry, c.rz, c.s,
                KiWeaponFirstPerson.lastPath);
        src.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }
}

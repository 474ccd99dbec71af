package com.beltatix.zenkai.client.render_and_model_entities.kivfx;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Cola de dibujo de ki del frame: cada efecto se encola con su pose y su posición relativa a la
 * cámara; al final de AFTER_PARTICLES se dibuja todo de lejos a cerca (auras antes que ki), una vez
 * en la pasada base y otra en la de bloom.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class KiVfxFrameQueue {
    private KiVfxFrameQueue() {}

    private record Entry(PoseStack.Pose pose, double distSq, BiConsumer<PoseStack, MultiBufferSource.BufferSource> draw) {}

    private static final List<Entry> AURA = new ArrayList<>();
    private static final List<Entry> KI = new ArrayList<>();
    private static boolean bloomPass;

    /** Encola un efecto de ki; la pose se copia al encolar. */
    public static void submit(PoseStack pose, Vec3 fromCam, BiConsumer<PoseStack, MultiBufferSource.BufferSource> draw) {
        KI.add(entry(pose, fromCam, draw));
    }

    /** Encola una capa de aura; las auras se dibujan antes que el resto del ki. */
    public static void submitAura(PoseStack pose, Vec3 fromCam, BiConsumer<PoseStack, MultiBufferSource.BufferSource> draw) {
        AURA.add(entry(pose, fromCam, draw));
    }

    private static Entry entry(PoseStack pose, Vec3 fromCam, BiConsumer<PoseStack, MultiBufferSource.BufferSource> draw) {
        PoseStack.Pose last = pose.last();
        PoseStack copy = new PoseStack();
        copy.last().pose().set(last.pose());
        copy.last().normal().set(last.normal());
        return new Entry(copy.last(), fromCam.lengthSqr(), draw);
    }

    /** ¿Se está dibujando la pasada de bloom? */
    public static boolean bloomPass() { return bloomPass; }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (AURA.isEmpty() && KI.isEmpty()) return;
        List<Entry> all = new ArrayList<>();
        AURA.sort(Comparator.comparingDouble(Entry::distSq).reversed());
        KI.sort(Comparator.comparingDouble(Entry::distSq).reversed());
        all.addAll(AURA);
        all.addAll(KI);
        AURA.clear();
        KI.clear();
        MultiBufferSource.BufferSource buf = Minecraft.getInstance().renderBuffers().bufferSource();
        try {
            for (boolean bloom : new boolean[]{false, true}) {
                bloomPass = bloom;
                for (Entry en : all) {
                    PoseStack ps = new PoseStack();
                    ps.last().pose().set(en.pose().pose());
                    ps.last().normal().set(en.pose().normal());
                    en.draw().accept(ps, buf);
                    buf.endBatch();
                }
            }
        } finally {
            bloomPass = false;
        }
    }
}

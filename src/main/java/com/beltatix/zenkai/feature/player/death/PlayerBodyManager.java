package com.beltatix.zenkai.feature.player.death;

import com.beltatix.zenkai.api.event.PartyMemberDiedEvent;
import com.beltatix.zenkai.api.event.PlayerBodyCreatedEvent;
import com.beltatix.zenkai.compat.CuriosCompat;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ModGameRules;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Spawns player bodies on death and keeps them in check.
 *
 * <p>The drops handler runs at priority LOWEST so it observes the final drops, and
 * with {@code receiveCanceled} so a cancelled drop event still spawns a body that
 * claims no items.
 */
@EventBusSubscriber(modid = "zenkai")
public final class PlayerBodyManager {
    private PlayerBodyManager() {
    }

    /** Last position where the player stood safely on the ground. */
    private record Safe(ResourceKey<Level> dim, BlockPos pos) {}

    /**
     * Pre-death inventory, curios, total XP and selected hotbar slot, captured at
     * {@code LivingDeathEvent} (priority LOWEST). Used to put items back into their
     * original slots on the body.
     */
    public record Snapshot(ItemStack[] slots, List<CuriosCompat.Equipped> curios, int xp, int selected) {
        public static Snapshot capture(ServerPlayer sp) {
            // 41 covers vanilla inventory indices 0–40, the same range placeItems matches against.
            // Each stack is copied so that later changes to the live inventory during death do not
            // alter the snapshot.
            ItemStack[] slots = new ItemStack[41];
            for (int i = 0; i < slots.length; i++) slots[i] = sp.getInventory().getItem(i).copy();
            return new Snapshot(slots, CuriosCompat.allSlots(sp), totalXp(sp), sp.getInventory().selected);
        }
    }

    /** Exact current total experience points (levels-to-points, vanilla polynomial inverse). */
    public static int totalXp(Player p) {
        int lvl = p.experienceLevel;
        // Total points for whole levels. At level 16 this is 16·16 + 6·16 = 352; at level 17 it is
        // 2.5·289 − 40.5·17 + 360 = 394; at level 32 it is 4.5·1024 − 162.5·32 + 2220 = 1628.
        int base = lvl <= 16 ? lvl * lvl + 6 * lvl
                : lvl <= 31 ? (int) (2.5 * lvl * lvl - 40.5 * lvl + 360)
                : (int) (4.5 * lvl * lvl - 162.5 * lvl + 2220);
        // Adds the partial progress toward the next level, rounded to whole points.
        return base + Math.round(p.experienceProgress * p.getXpNeededForNextLevel());
    }

    /**
     * Filled at death and consumed by onDrops. onLogout clears whatever a death without a drop
     * event left behind.
     */
    private static final Map<UUID, Snapshot> SNAPSHOTS = new ConcurrentHashMap<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent e) {
        // A cancelled death leaves the player alive, so no snapshot is taken. LOWEST priority lets
        // earlier handlers cancel first.
        if (e.getEntity() instanceof ServerPlayer sp && !e.isCanceled()) {
            SNAPSHOTS.put(sp.getUUID(), Snapshot.capture(sp));
        }
    }

    /** A body spawns under an explicit per-world rule OR the permadeath master. */
    private static boolean bodiesEnabled(ServerLevel level) {
        return level.getGameRules().getBoolean(ModGameRules.ENABLE_PLAYER_BODIES)
                || ServerConfig.PERMADEATH_ENABLED.get();
    }

    private static boolean keepInventory(ServerLevel level) {
        return level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
    }

    /**
     * Whether the body really holds the loot. {@code AUTO} holds it only when none of
     * the configured tomb/corpse mods is loaded, so the drops are not claimed twice.
     */
    public static boolean holdsItems() {
        return switch (ServerConfig.PERMADEATH_BODY_ITEMS_MODE.get()) {
            case ALWAYS -> true;
            case NEVER -> false;
            // An empty tomb-mod list makes noneMatch true, so AUTO then holds the items.
            case AUTO -> ServerConfig.PERMADEATH_TOMB_MODS.get().stream().noneMatch(id -> ModList.get().isLoaded(id));
        };
    }

    /** The body carries a share of XP — needs it + a retention + a body that holds it. */
    private static boolean holdsXp(ServerPlayer sp, @Nullable Snapshot snap) {
        // Every condition must hold. onXpDrop and onDrops both call this, so they agree on whether
        // the body takes the XP.
        return snap != null && snap.xp() > 0
                && ServerConfig.PERMADEATH_XP_RETENTION.get() > 0
                && sp.level() instanceof ServerLevel lv
                && bodiesEnabled(lv) && !keepInventory(lv) && holdsItems();
    }

    /**
     * When the body claims the dying player's XP, zero the vanilla XP drop so it is
     * not duplicated.
     */
    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent e) {
        // Reads the snapshot without removing it, because onDrops is the handler that consumes the
        // entry.
        if (e.getEntity() instanceof ServerPlayer sp
                && holdsXp(sp, SNAPSHOTS.get(sp.getUUID()))) {
            e.setDroppedExperience(0);
        }
    }

    // ---- last safe pos --------------------------------------------------------

    private static final Map<UUID, Safe> LAST_SAFE = new ConcurrentHashMap<>();

    /** Owner's last recorded safe position in {@code dim}, or null. */
    @Nullable
    public static BlockPos lastSafe(UUID owner, ResourceKey<Level> dim) {
        Safe s = LAST_SAFE.get(owner);
        // A safe position recorded in another dimension counts as none.
        return s != null && s.dim.equals(dim) ? s.pos : null;
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        // Samples once every 20 ticks instead of every tick.
        if (!(e.getEntity() instanceof ServerPlayer sp) || sp.tickCount % 20 != 0) return;
        if (sp.isDeadOrDying() || !sp.onGround() || sp.isInLiquid() || sp.isSpectator()) return;
        if (sp.getY() < sp.level().getMinBuildHeight() + 2) return; // never record a void pos
        LAST_SAFE.put(sp.getUUID(), new Safe(sp.level().dimension(), sp.blockPosition()));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Drops per-player state so the maps do not grow with players who have left.
        LAST_SAFE.remove(e.getEntity().getUUID());
        SNAPSHOTS.remove(e.getEntity().getUUID());
    }

    // ---- body spawn -----------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDrops(LivingDropsEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
        // Removed before the enable checks, so a stale snapshot can never be picked up by a later
        // death.
        Snapshot snap = SNAPSHOTS.remove(sp.getUUID());
        // keepInventory suppresses bodies unless permadeath is on
        if (!bodiesEnabled(level)) return;
        // With keepInventory on, only permadeath still spawns a body.
        if (keepInventory(level) && !ServerConfig.PERMADEATH_ENABLED.get()) return;

        boolean hold = holdsItems();
        List<ItemStack> items = new ArrayList<>();
        // A cancelled drop event leaves items empty, so the body still spawns but claims nothing.
        if (hold && !e.isCanceled()) {
            for (ItemEntity ie : e.getDrops()) {
                ItemStack s = ie.getItem();
                if (!s.isEmpty()) items.add(s.copy());
            }
            // Loss is applied to the copies only; e.getDrops() stays untouched until the body
            // exists.
            applyDeathLoss(items, sp);
        }
        PlayerBodyEntity body = spawnFor(sp, level, items, snap);
        // Integer division truncates, so 1395 XP at 50% retention gives 697.
        int xp = holdsXp(sp, snap) ? snap.xp() * ServerConfig.PERMADEATH_XP_RETENTION.get() / 100 : 0;
        if (body == null) { // entity spawn failed → don't lose anything (vanilla drop/XP)
            // onXpDrop already zeroed the vanilla XP, so the full snapshot amount is awarded here.
            // The drops were never cleared, so vanilla drops the items.
            if (holdsXp(sp, snap)) ExperienceOrb.award(level, sp.position(), snap.xp());
            return;
        }
        body.setXp(xp);
        // Cleared only after a successful spawn, so the items exist in exactly one place.
        if (hold && !e.isCanceled()) e.getDrops().clear(); // no double-claim
        registerCreated(sp, body);
    }

    /**
     * Post-spawn upkeep for a new body: party notice, the creation event, the witness
     * announcement and the per-owner and world body caps.
     */
    public static void registerCreated(ServerPlayer sp, PlayerBodyEntity body) {
        if (ServerConfig.PERMADEATH_NOTIFY_PARTY.get()) notifyParty(sp, body);
        NeoForge.EVENT_BUS
                .post(new PlayerBodyCreatedEvent(
                        sp, body, ServerConfig.PERMADEATH_ENABLED.get()));
        announceWitnesses(sp);
        // Caps run last and spare the new body, so a death never retires its own body.
        enforceCap(sp.server, sp.getUUID(), body.getUUID());
        enforceWorldCap(sp.server, body.getUUID());
    }

    /**
     * Post a {@link PartyMemberDiedEvent} when at least one party member witnessed
     * the death.
     */
    private static void announceWitnesses(ServerPlayer dead) {
        List<ServerPlayer> witnesses = partyWitnesses(dead);
        if (witnesses.isEmpty()) return;
        NeoForge.EVENT_BUS
                .post(new PartyMemberDiedEvent(
                        dead, witnesses, ServerConfig.PERMADEATH_ENABLED.get()));
    }

    /** Living same-dimension party members within the witness radius (excludes the dead). */
    public static List<ServerPlayer> partyWitnesses(ServerPlayer subject) {
        List<ServerPlayer> witnesses = new ArrayList<>();
        int radius = ServerConfig.PERMADEATH_WITNESS_RADIUS.get();
        // A radius of zero or less disables witnesses.
        if (radius <= 0) return witnesses;
        PartyManager.Party party = PartyManager.get(subject.server).partyOf(subject.getUUID());
        if (party == null) return witnesses;
        for (UUID id : party.members) {
            if (id.equals(subject.getUUID())) continue;
            ServerPlayer w = subject.server.getPlayerList().getPlayer(id);
            // Same-dimension check by level identity.
            if (w == null || !w.isAlive() || w.level() != subject.level()) continue;
            // Squared distances are compared; the cast to double keeps radius² from overflowing
            // int.
            if (w.distanceToSqr(subject) <= (double) radius * radius) witnesses.add(w);
        }
        return witnesses;
    }

    // ---- helpers --------------------------------------------------------------

    /** XP the body claims for a total: {@code total × PERMADEATH_XP_RETENTION%}. */
    public static int xpShare(int totalXp) {
        // For example, 1395 at 50% gives 697, truncated.
        return totalXp * ServerConfig.PERMADEATH_XP_RETENTION.get() / 100;
    }

    /**
     * Apply the configured death loss to the drop list: destroy each item with
     * {@code PERMADEATH_ITEM_LOSS_PERCENT}% chance and wear damageable survivors by
     * {@code PERMADEATH_DURABILITY_LOSS_PERCENT}% of max durability, never breaking them.
     */
    public static void applyDeathLoss(List<ItemStack> items, ServerPlayer sp) {
        int loss = ServerConfig.PERMADEATH_ITEM_LOSS_PERCENT.get();
        int dur = ServerConfig.PERMADEATH_DURABILITY_LOSS_PERCENT.get();
        // Nothing to do when both percentages are off.
        if (loss <= 0 && dur <= 0) return;
        // Each stack rolls on its own. nextInt(100) yields 0–99, so 100% destroys every stack and
        // 0% destroys none.
        items.removeIf(candidate -> loss > 0 && sp.getRandom().nextInt(100) < loss);
        if (dur > 0) {
            for (ItemStack s : items) {
                if (!s.isDamageableItem()) continue;
                // Math.round, not truncation: 5% of 131 is 6.55 → 7.
                int add = Math.round(s.getMaxDamage() * dur / 100f);
                // Capped at max − 1 so an item is never broken. With max 131, damage 128 and add
                // 7, the result is min(130, 135) = 130.
                s.setDamageValue(Math.min(s.getMaxDamage() - 1, s.getDamageValue() + add));
            }
        }
    }

    /**
     * Create and place a body carrying the given (already loss-adjusted) items. With a
     * {@code snap}, items go back into their original slots; without one they are
     * packed into the body's inventory. Returns null if the body could not be spawned.
     */
    @Nullable
    public static PlayerBodyEntity spawnFor(ServerPlayer sp, ServerLevel level, List<ItemStack> items, @Nullable Snapshot snap) {
        PlayerBodyEntity body = ModEntities.PLAYER_BODY.get().create(level);
        if (body == null) return null;
        BlockPos at = sp.blockPosition();
        // Near the void floor or in lava, the body moves to the last safe spot in this dimension.
        // If none is recorded, it stays at the death position.
        boolean unsafe = sp.getY() < level.getMinBuildHeight() + 2 || sp.isInLava();
        if (unsafe) {
            BlockPos safe = lastSafe(sp.getUUID(), level.dimension());
            if (safe != null) at = safe;
        }
        PlayerStatsAttachment stats = sp.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
        PlayerFormAttachment form = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        body.configure(sp.getUUID(), sp.getGameProfile().getName(),
                String.valueOf(stats.getRace()), String.valueOf(form.getFormId()),
                texturesOf(sp), sp.getScale(), level.getGameTime());
        // A safe block position is centred with +0.5; otherwise the exact death coordinates are
        // used. Pitch is always 0.
        body.moveTo(unsafe ? at.getX() + 0.5 : sp.getX(), unsafe ? at.getY() : sp.getY(),
                unsafe ? at.getZ() + 0.5 : sp.getZ(), sp.getYRot(), 0f);
        placeItems(body, items, snap);
        if (snap != null) body.setHandSlot(snap.selected()); // mirror the owner's selected hotbar slot
        // If the entity is rejected, nothing is registered and the caller falls back to vanilla
        // drops.
        if (!level.addFreshEntity(body)) return null;
        // Uses the body's position after moveTo, not the player's.
        PlayerBodyRegistry.get(sp.server).put(new PlayerBodyRegistry.Entry(
                body.getUUID(), sp.getUUID(), level.dimension(), body.blockPosition(), body.createdAt()));
        return body;
    }

    /**
     * Item placement: each item goes to the first unused vanilla slot (0–40) whose
     * snapshot stack matches it, then to a matching claimed curio slot; anything
     * unmatched is inserted into the body, and what doesn't fit drops at the body.
     */
    private static void placeItems(PlayerBodyEntity body, List<ItemStack> items, @Nullable Snapshot snap) {
        // used covers vanilla slots 0–40; curio slot k sits at body index 41 + k.
        boolean[] used = new boolean[41];
        boolean[] curioUsed = new boolean[PlayerBodyEntity.CURIO_MAX];
        List<CuriosCompat.Equipped> curios = snap == null ? List.of() : snap.curios();
        int claimed = 0;
        for (CuriosCompat.Equipped c : curios) {
            // Claiming stops at the first failure, so only the first `claimed` curios can take
            // items.
            if (body.claimCurioSlot(c.id()) < 0) break;
            claimed++;
        }
        for (ItemStack item : items) {
            boolean placed = false;
            if (snap != null) {
                for (int i = 0; i < used.length && !placed; i++) {
                    // first matching unused slot wins
                    if (!used[i] && !snap.slots()[i].isEmpty() && matchesIgnoringWear(snap.slots()[i], item)) {
                        body.inventory().setItem(i, item.copy());
                        placed = true;
                        used[i] = true;
                    }
                }
                for (int k = 0; k < claimed && !placed; k++) {
                    if (!curioUsed[k] && !curios.get(k).stack().isEmpty()
                            && matchesIgnoringWear(curios.get(k).stack(), item)) {
                        body.inventory().setItem(PlayerBodyEntity.CURIO_BASE + k, item.copy());
                        placed = true;
                        curioUsed[k] = true;
                    }
                }
            }
            if (!placed) { // unmatched → inserted into the body; what doesn't fit drops at the body
                ItemStack left = body.insert(item);
                if (!left.isEmpty()) body.spawnAtLocation(left);
            }
        }
    }

    /** Whether {@code item} equals {@code snapped} apart from durability worn off at death. */
    private static boolean matchesIgnoringWear(ItemStack snapped, ItemStack item) {
        if (ItemStack.matches(snapped, item)) return true;
        if (!item.isDamageableItem() || !snapped.isDamageableItem()) return false;
        ItemStack probe = item.copy();
        probe.setDamageValue(snapped.getDamageValue());
        return ItemStack.matches(snapped, probe);
    }

    private static String texturesOf(ServerPlayer sp) {
        // Empty string when the profile has no textures property.
        return sp.getGameProfile().getProperties().get("textures").stream().findFirst()
                .map(Property::value).orElse("");
    }

    private static void notifyParty(ServerPlayer owner, PlayerBodyEntity body) {
        PartyManager.Party party = PartyManager.get(owner.server).partyOf(owner.getUUID());
        if (party == null) return;
        BlockPos p = body.blockPosition();
        Component msg = ServerConfig.PERMADEATH_NOTIFY_COORDS.get() // optional coords in the notice
                ? Component.translatable("zenkai.body.party_notice", owner.getDisplayName(),
                        p.getX(), p.getY(), p.getZ(), body.level().dimension().location().toString())
                : Component.translatable("zenkai.body.party_notice_nocoords", owner.getDisplayName());
        for (UUID m : party.members) {
            // The owner does not notify themselves.
            if (m.equals(owner.getUUID())) continue;
            ServerPlayer other = owner.server.getPlayerList().getPlayer(m);
            if (other != null) other.sendSystemMessage(msg);
        }
    }

    /**
     * Retire one body: a loaded entity is retired directly; an unloaded one is
     * condemned so its spill happens when it next loads.
     */
    private static void retire(MinecraftServer server,
            PlayerBodyRegistry reg, PlayerBodyRegistry.Entry old) {
        ServerLevel lvl = server.getLevel(old.dimension());
        // A loaded body retires now; otherwise the condemnation waits in the registry until the
        // body loads.
        if (lvl != null && lvl.getEntity(old.bodyId()) instanceof PlayerBodyEntity b) {
            b.retire(true);
        } else {
            reg.condemn(old.bodyId(), true);
        }
    }

    /** Retire every body of {@code owner}. */
    public static void retireAllOf(MinecraftServer server, UUID owner) {
        PlayerBodyRegistry reg = PlayerBodyRegistry.get(server);
        // reg.of returns a fresh list, so retire removing entries does not disturb this loop.
        for (PlayerBodyRegistry.Entry e : reg.of(owner)) retire(server, reg, e);
    }

    /** Retire the owner's oldest bodies beyond {@code PERMADEATH_BODY_CAP}, sparing {@code keep}. */
    private static void enforceCap(MinecraftServer server, UUID owner, UUID keep) {
        int cap = ServerConfig.PERMADEATH_BODY_CAP.get();
        PlayerBodyRegistry reg = PlayerBodyRegistry.get(server);
        List<PlayerBodyRegistry.Entry> mine = reg.of(owner);
        // mine is sorted oldest first, so the oldest bodies go first. It is iterated over a copy
        // because it is shrunk to track the remaining count. For example, cap 3 with 5 bodies
        // retires the 2 oldest. With cap 0, only keep remains.
        for (PlayerBodyRegistry.Entry old : new ArrayList<>(mine)) {
            if (mine.size() <= cap) break;
            if (old.bodyId().equals(keep)) continue;
            mine.remove(old);
            retire(server, reg, old);
        }
    }

    /**
     * World-wide body cap: beyond {@code PERMADEATH_WORLD_BODY_CAP}, the oldest bodies
     * in the world are retired. The just-created body ({@code keep}) is exempt.
     */
    private static void enforceWorldCap(MinecraftServer server, UUID keep) {
        int cap = ServerConfig.PERMADEATH_WORLD_BODY_CAP.get();
        if (cap <= 0) return; // 0 = disabled
        PlayerBodyRegistry reg = PlayerBodyRegistry.get(server);
        List<PlayerBodyRegistry.Entry> all = reg.all();
        // all() is a copy, so sorting it oldest first leaves the registry order untouched.
        all.sort(Comparator.comparingLong(PlayerBodyRegistry.Entry::createdAt));
        // For example, cap 10 with 12 bodies retires the 2 oldest that are not keep.
        int excess = all.size() - cap;
        for (int i = 0; i < all.size() && excess > 0; i++) {
            if (all.get(i).bodyId().equals(keep)) continue;
            retire(server, reg, all.get(i));
            excess--;
        }
    }

    // ---- management helpers ---------------------------------------------------

    /**
     * Take everything from each of {@code sp}'s loaded bodies and retire them;
     * unloaded bodies are condemned. Returns how many bodies were processed.
     */
    public static int reabsorb(ServerPlayer sp) {
        MinecraftServer server = sp.server;
        PlayerBodyRegistry reg = PlayerBodyRegistry.get(server);
        int n = 0;
        // Iterates a copy because condemn removes registry entries.
        for (PlayerBodyRegistry.Entry e : new ArrayList<>(reg.of(sp.getUUID()))) {
            // Counts loaded and unloaded bodies alike.
            n++;
            ServerLevel lvl = server.getLevel(e.dimension());
            if (lvl != null && lvl.getEntity(e.bodyId()) instanceof PlayerBodyEntity b) {
                PlayerBodyLoot.takeAll(sp, b);
                b.retire(true);
            } else {
                reg.condemn(e.bodyId(), true); // unloaded: spill at the recorded position
            }
        }
        return n;
    }

    /**
     * End every body in the world, spilling their contents if {@code spill} is set.
     * Returns how many bodies were affected.
     */
    public static int killAll(MinecraftServer server, boolean spill) {
        PlayerBodyRegistry reg = PlayerBodyRegistry.get(server);
        int n = 0;
        // all() is a copy, so condemn can remove entries during the loop.
        for (PlayerBodyRegistry.Entry e : reg.all()) {
            n++;
            ServerLevel lvl = server.getLevel(e.dimension());
            if (lvl != null && lvl.getEntity(e.bodyId()) instanceof PlayerBodyEntity b) {
                b.retire(spill);
            } else {
                reg.condemn(e.bodyId(), spill); // spill fires at load
            }
        }
        return n;
    }

}

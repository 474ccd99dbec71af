/*
 * Builds the container menu for looting a player body entity so that slot positions match on
 * server and client. The server constructor wraps the live entity. The client constructor reads
 * the curio ids from the open packet and fills placeholders that menu sync later updates. Menu
 * slot indexes run armour 0..3, offhand 4, body main 5..31, body hotbar 32..40, curio page 41..49,
 * then the viewer's 36 slots from 50; quick-move and bodySlotCount rely on that order. The current
 * page, stored xp and an emptiness flag travel as data slots, and server-side button clicks turn
 * pages, loot or start a burial.
 */
package com.beltatix.zenkai.client.gui.menu;

import com.beltatix.zenkai.client.gui.ModMenuTypes;
import com.beltatix.zenkai.compat.CuriosCompat;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.player.death.PlayerBodyBury;
import com.beltatix.zenkai.feature.player.death.PlayerBodyLoot;
import com.mojang.datafixers.util.Pair;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Sections, top to bottom: system buttons, the body's 41 player slots, one page of 9 curio slots,
 * then the viewer's own inventory. Height is computed to contain them.
 */
public class PlayerBodyMenu extends AbstractContainerMenu {

    /** Every physical player slot: 36 inv + 4 armour + offhand. */
    private static final int BODY_SLOTS = 41;
    /** Curio slots shown per page below the body slots. */
    public static final int PAGE = 9;

    /**
     * Ids accepted by clickMenuButton; any other id is refused.
     */
    public static final int BTN_TAKE_ALL = 0;
    public static final int BTN_BURY = 1;
    public static final int BTN_PREV = 2;
    public static final int BTN_NEXT = 3;

    /**
     * On the server this is the container from the entity's viewFor(); on the client it is a local
     * 41-slot SimpleContainer that only receives synced contents.
     */
    private final Container body;
    @Nullable private final PlayerBodyEntity entity;
    /**
     * Their count sets the page count and decides whether the curio row takes vertical space in
     * the layout.
     */
    private final String[] curioIds;
    private final Player viewer;

    /* ---------- geometry ---------- */

    public static final class Layout {
        public static final int W = 176;
        public static final int BTN_Y = 17;
        public static final int GRID_X = 8;
        public static final int ARMOR_Y = 38;
        public static final int MAIN_Y = 60;
        public static final int HOTBAR_Y = 118;
        public static final int CURIO_Y = 142;

        /**
         * Example: with no curios the viewer's inventory starts at 142 + 15 = 157; with any curios
         * the row adds 32, giving 189.
         */
        public static int playerY(int curios) { return CURIO_Y + (curios > 0 ? 32 : 0) + 15; }
        /**
         * Adds three rows (54), a 4-pixel gap, the hotbar (18) and a 7-pixel bottom edge, so a
         * start of 189 gives 272.
         */
        public static int height(int curios) { return playerY(curios) + (54 + 4 + 18) + 7; }
    }

    /** A page of curio slots, mapped onto the body container past its 41 player slots. */
    private static final class PagedCurioView implements Container {
        private final Container body;
        private final PlayerBodyMenu menu;

        PagedCurioView(Container body, PlayerBodyMenu menu) { this.body = body; this.menu = menu; }

        /**
         * Turns a page-relative index into a body container index, or -1 past the last curio.
         * Example: page 1, index 2 is curio 11, which with 12 curios is body slot 52; with 11
         * curios it is -1.
         */
        private int map(int i) {
            int k = menu.page() * PAGE + i;
            return k < menu.curioCount() ? BODY_SLOTS + k : -1;
        }

        /**
         * Always a full page, so unmapped indexes read as empty and ignore writes.
         */
        @Override public int getContainerSize() { return PAGE; }
        @Override public boolean isEmpty() {
            for (int i = 0; i < PAGE; i++) if (!getItem(i).isEmpty()) return false;
            return true;
        }
        @Override public ItemStack getItem(int i) { int m = map(i); return m < 0 ? ItemStack.EMPTY : body.getItem(m); }
        @Override public ItemStack removeItem(int i, int n) { int m = map(i); return m < 0 ? ItemStack.EMPTY : body.removeItem(m, n); }
        @Override public ItemStack removeItemNoUpdate(int i) { int m = map(i); return m < 0 ? ItemStack.EMPTY : body.removeItemNoUpdate(m); }
        @Override public void setItem(int i, ItemStack s) { int m = map(i); if (m >= 0) body.setItem(m, s); }
        @Override public void setChanged() { body.setChanged(); }
        @Override public boolean stillValid(Player p) { return body.stillValid(p); }
        /**
         * A no-op, so the underlying body slots are not cleared through this view.
         */
        @Override public void clearContent() {}
    }

    /* ---------- synced state ---------- */

    private final DataSlot pageData = DataSlot.standalone();
    /**
     * On the server these three read the entity at each sync; on the client they are standalone
     * holders written by the sync.
     */
    private final DataSlot xpLo;
    private final DataSlot xpHi;
    private final DataSlot emptyData;

    /* ---------- constructors ---------- */

    /** Client side: built when the open packet arrives, carrying enough to lay out the sections. */
    public PlayerBodyMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The client's curio row gets its own empty page container, so this body only mirrors the
        // 41 player slots.
        this(id, inv, new SimpleContainer(BODY_SLOTS), null, readIds(buf));
    }

    /** Server side: views the live entity. */
    public PlayerBodyMenu(int id, Inventory inv, PlayerBodyEntity entity) {
        this(id, inv, entity.viewFor(), entity, idsOf(entity));
    }

    /** The id list travels on the open packet so both sides agree on every slot's position. */
    private static String[] readIds(RegistryFriendlyByteBuf buf) {
        buf.readVarInt(); // skipped; not needed to lay out the slots
        String[] ids = new String[buf.readVarInt()];
        for (int i = 0; i < ids.length; i++) ids[i] = buf.readUtf();
        return ids;
    }

    private static String[] idsOf(PlayerBodyEntity e) {
        String[] ids = new String[e.curioCount()];
        for (int i = 0; i < ids.length; i++) ids[i] = e.curioId(i);
        return ids;
    }

    private PlayerBodyMenu(int id, Inventory inv, Container body, @Nullable PlayerBodyEntity entity, String[] curioIds) {
        super(ModMenuTypes.PLAYER_BODY.get(), id);
        this.body = body;
        this.entity = entity;
        this.curioIds = curioIds;
        this.viewer = inv.player;

        // Data slots are matched by registration order, so page, xpLo, xpHi and emptyData must be
        // added in the same order on both sides.
        addDataSlot(pageData);
        /* xp can exceed 32767 and DataSlot syncs a signed short, so a lone slot would wrap it.
         * Split into two 15-bit halves instead. */
        this.xpLo = entity == null ? DataSlot.standalone() : new DataSlot() {
            // Example: xp 40000 gives a low half of 7232 and a high half of 1, and storedXp
            // rebuilds (1 << 15) | 7232 = 40000.
            @Override public int get() { return entity.xp() & 0x7FFF; }
            // Writes are ignored because the server's value always comes from the entity.
            @Override public void set(int v) {}
        };
        this.xpHi = entity == null ? DataSlot.standalone() : new DataSlot() {
            @Override public int get() { return entity.xp() >>> 15; }
            @Override public void set(int v) {}
        };
        this.emptyData = entity == null ? DataSlot.standalone() : new DataSlot() {
            // 1 means no items and no stored xp; the client reads this through bodyIsEmpty.
            @Override public int get() { return entity.hasItems() || entity.xp() > 0 ? 0 : 1; }
            @Override public void set(int v) {}
        };
        addDataSlot(xpLo);
        addDataSlot(xpHi);
        addDataSlot(emptyData);

        final int ax = Layout.GRID_X + 1, ay = Layout.ARMOR_Y + 1;

        /* Body armour slots run feet→head (36..39); show them head→feet. */
        final int[] order = {39, 38, 37, 36};
        final EquipmentSlot[] types = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        final ResourceLocation[] icons = {
                InventoryMenu.EMPTY_ARMOR_SLOT_HELMET, InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE,
                InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS, InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS
        };

        // Menu slots 0..3, with head, chest, legs and feet laid out left to right 18 pixels apart.
        for (int i = 0; i < 4; i++) {
            final EquipmentSlot type = types[i];
            Slot armor = new Slot(body, order[i], ax + i * 18, ay) {
                // Placement is checked against the viewer, and each armour slot holds a single
                // item.
                @Override public boolean mayPlace(ItemStack s) { return s.canEquip(type, viewer); }
                @Override public int getMaxStackSize() { return 1; }
            };
            armor.setBackground(InventoryMenu.BLOCK_ATLAS, icons[i]);
            addSlot(armor);
        }
        // Menu slot 4, placed in the sixth column so the fifth column stays empty.
        Slot offhand = new Slot(body, 40, ax + 5 * 18, ay);
        offhand.setBackground(InventoryMenu.BLOCK_ATLAS, InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD);
        addSlot(offhand);

        /* Main 27 then hotbar 9 — body slots 9..35 and 0..8. */
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(body, 9 + r * 9 + c, ax + c * 18, Layout.MAIN_Y + 1 + r * 18));
        // Menu slots 32..40 on their own row below the main grid.
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(body, c, ax + c * 18, Layout.HOTBAR_Y + 1));

        /* Curio page. Slots past the last curio are inactive. */
        Container view = entity != null ? new PagedCurioView(body, this) : new SimpleContainer(PAGE);
        for (int i = 0; i < PAGE; i++) {
            final int idx = i;
            addSlot(new Slot(view, i, ax + i * 18, Layout.CURIO_Y + 13) {
                /** The absolute curio index this slot points at, or past the end. */
                private int k() { return page() * PAGE + idx; }
                // Example: on page 1 with 12 curios, slots 0..2 point at curios 9..11 and are
                // active, while slots 3..8 point at 12..17 and are hidden.
                @Override public boolean isActive() { return k() < curioCount(); }
                @Override public boolean mayPlace(ItemStack s) {
                    // The bounds check runs first so curioId is never called past the end of the
                    // id array.
                    return k() < curioCount() && CuriosCompat.isValidFor(viewer, curioId(k()), s);
                }
                @Override public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
                    ResourceLocation icon = k() < curioCount() ? CuriosCompat.slotIcon(curioId(k())) : null;
                    // When the slot is past the end or CuriosCompat returns no icon, the slot
                    // shows no background.
                    return icon == null ? null : Pair.of(InventoryMenu.BLOCK_ATLAS, icon);
                }
            });
        }

        /* The viewer's own inventory. */
        int py = Layout.playerY(curioIds.length);
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inv, 9 + r * 9 + c, ax + c * 18, py + 1 + r * 18));
        // Viewer hotbar, inventory indexes 0..8, placed 4 pixels below the three rows.
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inv, c, ax + c * 18, py + 1 + 3 * 18 + 4));
    }

    /* ---------- accessors the screen reads ---------- */

    public int curioCount() { return curioIds.length; }
    public String curioId(int k) { return curioIds[k]; }
    public int page() { return pageData.get(); }
    /**
     * Ceiling division with a floor of 1: 0 curios gives 1 page, 9 gives 1, and 10 gives 2.
     */
    public int pages() { return Math.max(1, (curioIds.length + PAGE - 1) / PAGE); }
    /**
     * Reassembles the two 15-bit halves received through the data slots.
     */
    public int storedXp() { return (xpHi.get() << 15) | xpLo.get(); }
    public boolean bodyIsEmpty() { return emptyData.get() == 1; }

    /** Standard Minecraft level curve (7 + 2/lvl up to 15, then 5/lvl to 30, then 9/lvl). */
    public static int levelOf(int points) {
        // Subtracts each level's cost until the remainder can't pay for the next one. Example: 20
        // points pays 7 for level 0 and 9 for level 1, leaving 4 against 11, so the result is 2.
        // Zero or negative points give 0.
        int l = 0;
        while (points >= pointsForNext(l)) { points -= pointsForNext(l); l++; }
        return l;
    }

    private static int pointsForNext(int level) {
        // Example: level 14 costs 35, level 15 costs 37, and level 30 costs 112.
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    /**
     * 41 player slots plus the 9-slot curio page, so every menu index below 50 belongs to the
     * body.
     */
    public int bodySlotCount() { return BODY_SLOTS + PAGE; }

    /* ---------- actions ---------- */

    @Override public boolean stillValid(Player p) { return body.stillValid(p); }

    @Override
    public boolean clickMenuButton(Player p, int id) {
        // Acts only on the server, with a live entity the player can still reach; otherwise it
        // returns false.
        if (!(p instanceof ServerPlayer sp) || entity == null || !body.stillValid(p)) return false;
        switch (id) {
            case BTN_TAKE_ALL -> takeAll(sp);
            case BTN_BURY -> {
                /* Close the menu once the burial has started. */
                if (PlayerBodyBury.start(sp, entity)) sp.closeContainer();
            }
            // Previous stops at page 0, and next stops at pages() - 1.
            case BTN_PREV -> pageData.set(Math.max(0, page() - 1));
            case BTN_NEXT -> pageData.set(Math.min(pages() - 1, page() + 1));
            // Unknown ids are refused.
            default -> { return false; }
        }
        return true;
    }

    private void takeAll(ServerPlayer sp) {
        PlayerBodyLoot.takeAll(sp, entity);
        // Pushes the slot changes made by takeAll to the client right away.
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        int bodyEnd = bodySlotCount();

        // Body and curio items go to the viewer's inventory, filled from the end so the hotbar
        // comes first. Viewer items go only to menu slots 5..40 (body main and hotbar), never to
        // armour, offhand or curios.
        if (index < bodyEnd) {
            if (!moveItemStackTo(stack, bodyEnd, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 5, 41, false))
            return ItemStack.EMPTY;

        // An emptied slot is cleared through setByPlayer. Returning the copy tells the caller
        // something moved, and EMPTY tells it nothing did.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }
}

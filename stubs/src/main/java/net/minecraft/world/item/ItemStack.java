// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private int damage;
    private final java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> components = new java.util.IdentityHashMap<>();

    public ItemStack(net.minecraft.world.level.ItemLike item) { this(item, 1); }
    public ItemStack(net.minecraft.world.level.ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    /**
     * Always the item's translated name here: a CUSTOM_NAME or ITEM_NAME component on the stack is
     * ignored, unlike the game, where those take precedence.
     */
    public net.minecraft.network.chat.Component getHoverName() { return net.minecraft.network.chat.Component.translatable(getItem().getDescriptionId()); }
    public boolean is(Item other) { return getItem() == other; }
    /** The item as a registry holder, keyed by its id. */
    public net.minecraft.core.Holder<Item> getItemHolder() {
        return new net.minecraft.core.Holder.Reference<>(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ITEM, getItem().id()), getItem());
    }
    public boolean is(net.minecraft.tags.TagKey<Item> tag) { return !isEmpty() && tag.contains(getItem().id()); }
    /** Shields can block; other items do nothing special here. */
    public boolean canPerformAction(net.neoforged.neoforge.common.ItemAbility ability) {
        // Any other ability gives false here, unlike NeoForge, where the item itself answers, so
        // axes, shovels and shears report theirs.
        return ability.equals(net.neoforged.neoforge.common.ItemAbilities.SHIELD_BLOCK) && getItem() instanceof ShieldItem;
    }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void shrink(int n) { count -= n; }
    public void grow(int n) { count += n; }
    /** Uses up n of the stack, unless a creative player uses it. */
    public void consume(int n, net.minecraft.world.entity.LivingEntity user) {
        if (!(user instanceof net.minecraft.world.entity.player.Player p && p.isCreative())) shrink(n);
    }
    public boolean has(net.minecraft.core.component.DataComponentType<?> type) { return get(type) != null; }

    /**
     * Glints only from enchantments here; the game also glints items whose Item says so, such as
     * the enchanted golden apple, and honours the glint override component.
     */
    public boolean hasFoil() {
        net.minecraft.world.item.enchantment.ItemEnchantments e = get(net.minecraft.core.component.DataComponents.ENCHANTMENTS);
        return e != null && e.size() > 0;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        c.components.putAll(components);
        return c;
    }
    @org.jetbrains.annotations.Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(net.minecraft.core.component.DataComponentType<? extends T> type) { return (T) components.get(type); }
    @org.jetbrains.annotations.Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(net.minecraft.core.component.DataComponentType<? super T> type, @org.jetbrains.annotations.Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    @org.jetbrains.annotations.Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(net.minecraft.core.component.DataComponentType<? extends T> type) { return (T) components.remove(type); }
    public ItemStack split(int n) { int k = Math.min(n, getCount()); ItemStack out = copyWithCount(k); shrink(k); return out; }
    public ItemStack copyWithCount(int n) { ItemStack c = copy(); if (!c.isEmpty()) c.setCount(n); return n <= 0 ? EMPTY : c; }
    /**
     * Reads the Item's properties, not the stack's max stack size or max damage components as the
     * game does, so setting those components changes nothing here.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public int getMaxDamage() { return getItem().getMaxDamage(); }
    public boolean isDamageableItem() { return !isEmpty() && getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int d) { damage = Math.max(0, Math.min(getMaxDamage(), d)); }
    /** Wears the item by {@code amount}; at full wear it breaks (the stack empties). */
    public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity user, net.minecraft.world.entity.EquipmentSlot slot) {
        if (!isDamageableItem() || (user instanceof net.minecraft.world.entity.player.Player p && p.isCreative())) return;
        damage += amount;
        if (damage >= getMaxDamage()) { shrink(1); damage = 0; }
    }
    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(net.minecraft.core.component.DataComponentType<? extends T> type, T def) {
        Object v = components.get(type);
        return v == null ? def : (T) v;
    }
    /** The attribute modifiers the item gives while in {@code slot}. */
    public void forEachModifier(net.minecraft.world.entity.EquipmentSlot slot,
                                java.util.function.BiConsumer<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeModifier> out) {
        if (getItem() instanceof ArmorItem a) a.forEachModifier(slot, out);
    }
    /** Whether the item goes in {@code slot}: armour in its own slot, anything else in the main hand. */
    public boolean canEquip(net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.entity.LivingEntity entity) {
        return (getItem() instanceof ArmorItem a ? a.getEquipmentSlot() : net.minecraft.world.entity.EquipmentSlot.MAINHAND) == slot;
    }
    /** The registered item with this id, else air. */
    static Item itemById(net.minecraft.resources.ResourceLocation id) {
        Item it = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id);
        return it != null ? it : Items.AIR;
    }
    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries) {
        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
        t.putString("id", getItem().id().toString());
        t.putInt("count", getCount());
        // Components are not saved, unlike the game, so a saved and parsed stack loses its
        // enchantments, colour and other data.
        if (damage > 0) t.putInt("damage", damage);
        return t;
    }
    public static java.util.Optional<ItemStack> parse(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.Tag tag) {
        if (!(tag instanceof net.minecraft.nbt.CompoundTag t) || !t.contains("id")) return java.util.Optional.empty();
        ItemStack s = new ItemStack(itemById(net.minecraft.resources.ResourceLocation.parse(t.getString("id"))), t.getInt("count"));
        s.damage = t.getInt("damage");
        return s.isEmpty() ? java.util.Optional.empty() : java.util.Optional.of(s);
    }
    /**
     * Sends no components, unlike the game's codec, so they are lost across the network.
     */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, st) -> {
                buf.writeVarInt(st.getCount());
                if (st.isEmpty()) return;
                buf.writeResourceLocation(st.getItem().id());
                buf.writeVarInt(st.damage);
            }, buf -> {
                int n = buf.readVarInt();
                if (n <= 0) return EMPTY;
                ItemStack st = new ItemStack(itemById(buf.readResourceLocation()), n);
                st.damage = buf.readVarInt();
                return st;
            });
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, java.util.List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, list) -> {
                buf.writeVarInt(list.size());
                for (ItemStack st : list) OPTIONAL_STREAM_CODEC.encode(buf, st);
            }, buf -> {
                int n = buf.readVarInt();
                java.util.List<ItemStack> out = new java.util.ArrayList<>(n);
                for (int i = 0; i < n; i++) out.add(OPTIONAL_STREAM_CODEC.decode(buf));
                return out;
            });
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components) && a.damage == b.damage);
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }
    @Override public String toString() { return getCount() + " " + getItem(); }
}

package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.content.item.SenzuBean;
import com.beltatix.zenkai.content.item.WeightArmorItem;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.race.hair.HairStacks;
import com.beltatix.zenkai.feature.race.layer.GeoLayerArmorItem;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Objetos del mod; cada bloque recibe además su objeto de bloque. */
public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Zenkai.MODID);

    /** Material de las piezas que solo se dibujan (correas, piel y pelo): sin armadura, dureza ni capas de textura. */
    public static final Holder<ArmorMaterial> DRAWN_ONLY = Holder.direct(new ArmorMaterial(Map.of(), 0,
            SoundEvents.ARMOR_EQUIP_GENERIC, () -> Ingredient.EMPTY, List.of(), 0f, 0f));

    public static final DeferredItem<Item> HALO = ITEMS.registerSimpleItem("halo", new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> SOUL = ITEMS.registerSimpleItem("soul");
    public static final DeferredItem<Item> SCOUTER = ITEMS.registerSimpleItem("scouter", new Item.Properties().stacksTo(1));
    public static final DeferredItem<WeightArmorItem> WEIGHTED_STRAPS = ITEMS.registerItem("weighted_straps", WeightArmorItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<SenzuBean> SENZU_BEAN = ITEMS.registerItem("senzu_bean", SenzuBean::new, new Item.Properties().stacksTo(16));
    public static final DeferredItem<BucketItem> HFIL_BOILING_WATER_BUCKET = ITEMS.register("hfil_boiling_water_bucket",
            () -> new BucketItem(ModFluids.HFIL_BOILING_WATER.get(), new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));
    // El pelo: pieza de cabeza con el modelo y la textura del peinado de su stack (HairStacks), tintada con el pelo.
    public static final DeferredItem<GeoLayerArmorItem> HAIR = ITEMS.register("hair", () -> new GeoLayerArmorItem(EquipmentSlot.HEAD,
            null, HairStacks.FLAT_WHITE, GeoLayerArmorItem.ColorChannel.HAIR, false, new Item.Properties().stacksTo(1)) {
        @Override
        public ResourceLocation resolveModel(ItemStack stack) { return HairStacks.model(stack); }

        @Override
        public ResourceLocation resolveTexture(ItemStack stack) { return HairStacks.texture(stack); }
    });

    // Piel de raza (RaceSkinSlots): la pieza zenkai:<raza>_<slot> de cada slot de armadura, con el modelo
    // geo/races/<raza>_player.geo.json de la raza, tintada con la piel y con sus capas de color.
    static {
        for (Race race : Race.values()) {
            String name = race.name().toLowerCase(Locale.ROOT);
            ResourceLocation model = ResourceLocation.fromNamespaceAndPath(Zenkai.MODID, "geo/races/" + name + "_player.geo.json");
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                String piece = name + "_" + slot.name().toLowerCase(Locale.ROOT);
                ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(Zenkai.MODID, "textures/models/races/" + piece + ".png");
                ITEMS.register(piece, () -> new GeoLayerArmorItem(slot, model, texture, GeoLayerArmorItem.ColorChannel.SKIN, true,
                        new Item.Properties().stacksTo(1)));
            }
        }
    }

    private ModItems() {}

    /** Un objeto por bloque, con el mismo nombre, salvo los bloques que ya tienen el suyo aquí. */
    public static void registerBlockItems() {
        Set<String> taken = new HashSet<>();
        ITEMS.getEntries().forEach(i -> taken.add(i.getId().getPath()));
        // El agua hirviendo no tiene objeto de bloque: se coge con cubo.
        ModBlocks.BLOCKS.getEntries().stream().filter(b -> b != ModBlocks.HFIL_BOILING_WATER_BLOCK && !taken.contains(b.getId().getPath()))
                .forEach(b -> ITEMS.registerSimpleBlockItem(b.getId().getPath(), b::get));
    }
}

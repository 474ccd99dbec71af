// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData data = new VillagerData(VillagerProfession.NONE, 1);
    private MerchantOffers offers;

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public VillagerData getVillagerData() { return data; }
    public void setVillagerData(VillagerData data) { this.data = data; }

    /** Its trades; the first look fills those of its level. */
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    /** Adds two trades of its job at its present level, as the game does on each level-up; the jobless and the nitwit get none. */
    protected void updateTrades() {
        if (data.getProfession() == VillagerProfession.NONE || data.getProfession() == VillagerProfession.NITWIT) return;
        getOffers().add(new MerchantOffer());
        getOffers().add(new MerchantOffer());
    }
}

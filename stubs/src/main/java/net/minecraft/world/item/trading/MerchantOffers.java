// Stand-in of Minecraft 1.21.1: the trades a merchant offers.
package net.minecraft.world.item.trading;

public class MerchantOffers extends java.util.ArrayList<MerchantOffer> {}

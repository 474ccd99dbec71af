// Stand-in of Minecraft 1.21.1: one trade a merchant offers; the stand-in's trades carry nothing more.
package net.minecraft.world.item.trading;

public class MerchantOffer {}

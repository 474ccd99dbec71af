/*
 * Defines one NeoForge ModConfigSpec of server gameplay settings by pushing every option through a
 * single shared builder. Java runs the static field initializers and static blocks in the order
 * they appear, so the push and pop blocks between the fields decide which TOML table each key
 * belongs to. The tables are rage, permadeath, combat, stats, clash, spirit_bomb, majin, forms,
 * god_ki, appearance and wishes. The wish switches are kept private in an EnumMap keyed by
 * WishType, and the other options are public value handles. SPEC is built after the last define.
 * The static getters at the bottom unwrap the combat-onward handles, while the rage and permadeath
 * handles have no getter and are read through their fields.
 */
package com.beltatix.zenkai.config;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config del servidor (zenkai-server.toml, por mundo). Los valores se leen en vivo en cada
 * llamada, así que un cambio aplica en el acto. Los GameTests cambian algunos con {@code set}
 * y restauran el anterior al acabar.
 */
public final class ServerConfig {
    /**
     * Private, so nothing outside the class can make an instance; all state lives in static fields
     * and the built spec.
     */
    private ServerConfig() {}

    /** Quién se queda los objetos al morir. */
    public enum BodyItemsMode {
        /** El cuerpo siempre los guarda. */
        ALWAYS,
        /** Nunca: caen como en vanilla. */
        NEVER,
        /** El cuerpo los guarda salvo que haya cargado un mod de tumbas de la lista. */
        AUTO
    }

    /** Deseos que la config puede desactivar. */
    public enum WishType {
        /**
         * Each constant's key is the stem of a TOML key in the wishes table. The loop near the end
         * appends "_enabled", so this constant writes awaken_potential_enabled and the next writes
         * legendary_enabled.
         */
        AWAKEN_POTENTIAL("awaken_potential"),
        /**
         * Renaming a key string changes the TOML key the spec reads, so a value saved in a file
         * under the old key is no longer read through this constant.
         */
        LEGENDARY("legendary");

        /**
         * Set once by the constructor and never changed; isEnabled and the switch loop rely on it
         * staying fixed for each constant.
         */
        private final String key;

        WishType(String key) { this.key = key; }

        public String key() { return key; }
    }

    /**
     * Shared by every field and static block below. Each define is recorded under whatever section
     * path the most recent push or pop left open, so moving a field across one of the section
     * blocks moves its key into another table.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ---- Despertar por furia ----
    static { BUILDER.push("rage"); }

    /**
     * First key of the rage table opened just above. The key name enabled appears again in the
     * permadeath and clash tables without conflict, because the section path is part of each key's
     * full path.
     */
    public static final ModConfigSpec.BooleanValue RAGE_ENABLED = BUILDER
            .comment("Rage events can awaken and train forms.")
            .define("enabled", true);
    /**
     * The four rage tiers default to 1, 2, 4 and 8 minutes, doubling at each step. At the 0.5
     * mastery per minute that the option text states, that is 0.5, 1, 2 and 4 mastery. Each tier
     * is bounded to 0..60 on its own, so nothing here makes a higher tier worth more than a lower
     * one.
     */
    public static final ModConfigSpec.DoubleValue RAGE_MINUTES_LOW = BUILDER
            .comment("Minutes of training a LOW rage is worth (0.5 mastery per minute).")
            .defineInRange("minutes_low", 1.0, 0.0, 60.0);
    public static final ModConfigSpec.DoubleValue RAGE_MINUTES_MEDIUM = BUILDER
            .comment("Minutes of training a MEDIUM rage is worth.")
            .defineInRange("minutes_medium", 2.0, 0.0, 60.0);
    public static final ModConfigSpec.DoubleValue RAGE_MINUTES_HIGH = BUILDER
            .comment("Minutes of training a HIGH rage is worth.")
            .defineInRange("minutes_high", 4.0, 0.0, 60.0);
    public static final ModConfigSpec.DoubleValue RAGE_MINUTES_EXCEPTIONAL = BUILDER
            .comment("Minutes of training an EXCEPTIONAL rage is worth.")
            .defineInRange("minutes_exceptional", 8.0, 0.0, 60.0);
    /**
     * At 20 ticks per second, the default 12000 is 10 minutes and the upper bound 1,728,000 is
     * 86,400 seconds, one full real day. 0 turns the cooldown off.
     */
    public static final ModConfigSpec.IntValue RAGE_ALLY_EVENT_COOLDOWN = BUILDER
            .comment("Ticks between two ally events (deaths, rescues...) that count. 0 = no cooldown.")
            .defineInRange("ally_event_cooldown_ticks", 12000, 0, 1_728_000);
    /**
     * The default of 6000 ticks is 5 minutes, half the ally cooldown above. Both share the same
     * one-day ceiling.
     */
    public static final ModConfigSpec.IntValue RAGE_MINOR_EVENT_COOLDOWN = BUILDER
            .comment("Ticks between two minor events (pets, downed allies) that count. 0 = no cooldown.")
            .defineInRange("minor_event_cooldown_ticks", 6000, 0, 1_728_000);
    /**
     * The default of 100 ticks is 5 seconds. The cap of 1200 keeps the protected, frozen window to
     * one minute at most.
     */
    public static final ModConfigSpec.IntValue RAGE_AWAKENING_PROTECTION_TICKS = BUILDER
            .comment("Ticks a player stays protected and frozen after a first transformation. 0 = off.")
            .defineInRange("awakening_protection_ticks", 100, 0, 1200);

    // ---- Muerte permanente y cuerpos ----
    static { BUILDER.pop().push("permadeath"); }

    /**
     * Opens the permadeath table. The pop().push chain in the block above closes rage first, so
     * the tables sit side by side and are not nested. This switch defaults to false, while the
     * rage switch defaults to true.
     */
    public static final ModConfigSpec.BooleanValue PERMADEATH_ENABLED = BUILDER
            .comment("Permadeath: bodies always stay, even with keepInventory.")
            .define("enabled", false);
    /**
     * defineEnum stores the constant's name, so the TOML value must be ALWAYS, NEVER or AUTO. In
     * the default AUTO mode, the tomb_mods list below decides whether bodies keep the drops.
     */
    public static final ModConfigSpec.EnumValue<BodyItemsMode> PERMADEATH_BODY_ITEMS_MODE = BUILDER
            .comment("Who keeps the drops: ALWAYS the body, NEVER, or AUTO (only when no tomb mod below is loaded).")
            .defineEnum("body_items", BodyItemsMode.AUTO);
    /**
     * Typed as a list of String subtypes because that is what defineListAllowEmpty returns. The
     * last lambda accepts only String elements, and the AllowEmpty variant lets a server clear the
     * list entirely. The middle supplier gives the value of a newly added element.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PERMADEATH_TOMB_MODS = BUILDER
            .comment("Mod ids of tomb/corpse mods that claim the drops in AUTO mode.")
            .defineListAllowEmpty("tomb_mods", List.of("corpse", "gravestone", "tombstone"), () -> "", o -> o instanceof String);
    /**
     * A percent from 0 to 100. At the default of 50, a death holding 300 XP points leaves 150 in
     * the body.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_XP_RETENTION = BUILDER
            .comment("Percent of the XP the body keeps.")
            .defineInRange("xp_retention_percent", 50, 0, 100);
    /**
     * A chance per stack, per the option text. At the default of 0 no stack is destroyed, and at
     * 100 each stack is certain to be destroyed.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_ITEM_LOSS_PERCENT = BUILDER
            .comment("Chance in percent that each stack is destroyed on death.")
            .defineInRange("item_loss_percent", 0, 0, 100);
    /**
     * A percent of each item's maximum durability, not of what is left. At the default of 5, a
     * diamond pickaxe with 1561 maximum loses about 78 points per death.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_DURABILITY_LOSS_PERCENT = BUILDER
            .comment("Percent of max durability the surviving items lose (never breaking them).")
            .defineInRange("durability_loss_percent", 5, 0, 100);
    public static final ModConfigSpec.BooleanValue PERMADEATH_NOTIFY_PARTY = BUILDER
            .comment("Tell the party where a member died.")
            .define("notify_party", true);
    /**
     * Shapes the notice that notify_party turns on, so it only matters while that switch is true.
     */
    public static final ModConfigSpec.BooleanValue PERMADEATH_NOTIFY_COORDS = BUILDER
            .comment("The party notice includes the coordinates.")
            .define("notify_coords", true);
    /**
     * A radius in blocks from 0 to 512. Per its text, 0 means no one witnesses.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_WITNESS_RADIUS = BUILDER
            .comment("Blocks within which party members witness a death or a pet's death. 0 = none.")
            .defineInRange("witness_radius", 24, 0, 512);
    /**
     * A cap per player. With the default of 3, a fourth body pushes out that player's oldest body.
     * The range allows 0.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_BODY_CAP = BUILDER
            .comment("Bodies kept per player; the oldest go first.")
            .defineInRange("body_cap", 3, 0, 64);
    /**
     * Unlike body_cap just above, 0 here means no limit, so the two zeros are read differently.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_WORLD_BODY_CAP = BUILDER
            .comment("Bodies kept in the whole world. 0 = no limit.")
            .defineInRange("world_body_cap", 0, 0, 10000);
    /**
     * Counted in game days of 24000 ticks. The default of 3 is 72000 ticks, one real hour at 20
     * ticks per second. 0 keeps bodies forever.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_BODY_LIFETIME_DAYS = BUILDER
            .comment("Game days a body lasts. 0 = forever.")
            .defineInRange("body_lifetime_days", 3, 0, 365);
    /**
     * Seconds, not ticks. The default of 300 is 5 minutes and the ceiling of 86400 is one real
     * day.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_OWNER_GRACE_SECONDS = BUILDER
            .comment("Seconds only the owner may open or harm the body.")
            .defineInRange("owner_grace_seconds", 300, 0, 86400);
    /**
     * Off by default. Per its text, opening by others only starts after the owner grace above runs
     * out.
     */
    public static final ModConfigSpec.BooleanValue PERMADEATH_BODY_GRIEFING = BUILDER
            .comment("Anyone may open bodies after the grace, and ki can disintegrate them.")
            .define("body_griefing", false);
    public static final ModConfigSpec.BooleanValue PERMADEATH_BODY_OPEN_PARTY = BUILDER
            .comment("Party members may open a member's body.")
            .define("body_open_party", true);
    public static final ModConfigSpec.BooleanValue PERMADEATH_XP_PARTY_CAN_TAKE = BUILDER
            .comment("Party members may take the body's XP.")
            .define("xp_party_can_take", true);
    public static final ModConfigSpec.BooleanValue PERMADEATH_TAKE_ALL_SWAP_ARMOR = BUILDER
            .comment("Take-all swaps in better armor pieces.")
            .define("take_all_swap_armor", true);
    public static final ModConfigSpec.BooleanValue PERMADEATH_CARRY_ENABLED = BUILDER
            .comment("Bodies can be carried.")
            .define("carry_enabled", true);
    /**
     * Restricts actions during a carry, so it only has effect while carry_enabled is true.
     */
    public static final ModConfigSpec.BooleanValue PERMADEATH_CARRY_RESTRICTIONS = BUILDER
            .comment("Carrying a body blocks other actions.")
            .define("carry_restrictions", true);
    /**
     * Stored as an effect level, where 1 means Slowness I. Vanilla effect amplifiers start at 0
     * for level I, so the stored number is one above the amplifier it names.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_CARRY_SLOWNESS = BUILDER
            .comment("Slowness level while carrying (1 = Slowness I, 0 = none).")
            .defineInRange("carry_slowness", 1, 0, 5);
    public static final ModConfigSpec.BooleanValue PERMADEATH_BURY_NEEDS_SHOVEL = BUILDER
            .comment("Burying needs a shovel in hand.")
            .define("bury_needs_shovel", true);
    /**
     * The default of 60 ticks is 3 seconds. 0 makes a burial instant.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_BURY_TICKS = BUILDER
            .comment("Ticks a burial takes. 0 = instant.")
            .defineInRange("bury_ticks", 60, 0, 1200);
    /**
     * The only permadeath option whose range goes below zero, so a server can make burying another
     * player's body cost alignment instead of granting it.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_BURY_ALIGNMENT = BUILDER
            .comment("Alignment gained for burying someone else's body.")
            .defineInRange("bury_alignment", 2, -100, 100);
    /**
     * The minimum is 1, so a visit always lasts at least one game day of 24000 ticks.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_VISIT_DAYS = BUILDER
            .comment("Game days an Earth visit from the Otherworld lasts.")
            .defineInRange("visit_days", 3, 1, 365);
    public static final ModConfigSpec.IntValue PERMADEATH_VISIT_COOLDOWN_DAYS = BUILDER
            .comment("Game days before the next Earth visit.")
            .defineInRange("visit_cooldown_days", 7, 0, 365);
    /**
     * 0 makes a visit free of souls. The cap is 64.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_VISIT_SOUL_COST = BUILDER
            .comment("Souls an Earth visit costs. 0 = free.")
            .defineInRange("visit_soul_cost", 1, 0, 64);
    /**
     * The three reincarnation percents are independent. At the defaults of 30, 50 and 50, a player
     * with 200 invested attribute points keeps 60, and an alignment of 80 becomes 40.
     */
    public static final ModConfigSpec.IntValue PERMADEATH_REINC_ATTRIBUTE_PERCENT = BUILDER
            .comment("Percent of the invested attribute points a reincarnation keeps.")
            .defineInRange("reincarnation_attribute_percent", 30, 0, 100);
    public static final ModConfigSpec.IntValue PERMADEATH_REINC_MASTERY_PERCENT = BUILDER
            .comment("Percent of the technique mastery a reincarnation keeps.")
            .defineInRange("reincarnation_mastery_percent", 50, 0, 100);
    public static final ModConfigSpec.IntValue PERMADEATH_REINC_ALIGNMENT_PERCENT = BUILDER
            .comment("Percent of the alignment a reincarnation keeps.")
            .defineInRange("reincarnation_alignment_percent", 50, 0, 100);

    // ---- Combate cuerpo a cuerpo ----
    static { BUILDER.pop().push("combat"); }

    /**
     * Opens the combat table. The minimum of 1 means a hit on the very next tick can always
     * continue a combo. The default of 10 ticks is half a second.
     */
    public static final ModConfigSpec.IntValue COMBO_WINDOW_TICKS = BUILDER
            .comment("Ticks between hits that keep a combo going.")
            .defineInRange("combo_window_ticks", 10, 1, 200);
    public static final ModConfigSpec.IntValue COMBO_MAX_HITS = BUILDER
            .comment("Hits the combo damage bonus counts at most.")
            .defineInRange("combo_max_hits", 5, 1, 100);
    /**
     * Read together, the option texts give up to four bonus hits at the defaults, since the bonus
     * starts after the first hit and combo_max_hits is 5. At 0.1 per hit that is at most +40%.
     */
    public static final ModConfigSpec.DoubleValue COMBO_DAMAGE_PER_HIT = BUILDER
            .comment("Damage bonus per combo hit after the first.")
            .defineInRange("combo_damage_per_hit", 0.1, 0.0, 10.0);
    /**
     * 0 turns finishers off. With the default of 4, hits 4, 8 and 12 are finishers.
     */
    public static final ModConfigSpec.IntValue COMBO_FINISHER_EVERY = BUILDER
            .comment("Every Nth hit is a finisher. 0 = no finishers.")
            .defineInRange("combo_finisher_every", 4, 0, 100);
    public static final ModConfigSpec.DoubleValue COMBO_FINISHER_KNOCKBACK = BUILDER
            .comment("Horizontal push of a finisher.")
            .defineInRange("combo_finisher_knockback", 1.2, 0.0, 10.0);
    public static final ModConfigSpec.BooleanValue PARRY_ENABLED = BUILDER
            .comment("Parry on.")
            .define("parry_enabled", true);
    public static final ModConfigSpec.IntValue PARRY_WINDOW_TICKS = BUILDER
            .comment("Ticks the parry window stays open.")
            .defineInRange("parry_window_ticks", 6, 1, 100);
    /**
     * The perfect span is the first part of the parry window. The defaults of 3 out of 6 ticks
     * make the first half perfect. The two ranges are checked separately, so a perfect span longer
     * than the window is accepted.
     */
    public static final ModConfigSpec.IntValue PARRY_PERFECT_TICKS = BUILDER
            .comment("First ticks of the window that grade a PERFECT parry.")
            .defineInRange("parry_perfect_ticks", 3, 0, 100);
    /**
     * Measured from one window opening to the next. At the default of 40 ticks, which is 2
     * seconds, the 6-tick window is followed by 34 ticks with no window.
     */
    public static final ModConfigSpec.IntValue PARRY_COOLDOWN_TICKS = BUILDER
            .comment("Ticks from opening a window to the next (also the NPC roll cooldown).")
            .defineInRange("parry_cooldown_ticks", 40, 0, 1200);
    public static final ModConfigSpec.IntValue PARRY_COUNTER_TICKS = BUILDER
            .comment("Ticks the counter-hit bonus waits for the next strike.")
            .defineInRange("parry_counter_ticks", 40, 0, 1200);
    /**
     * The lower bound of 1.0 keeps the counter-hit from reducing damage. Adding
     * parry_perfect_bonus below gives a perfect parry's counter 1.5 + 0.5 = 2.0 times damage at
     * the defaults.
     */
    public static final ModConfigSpec.DoubleValue PARRY_COUNTER_MULT = BUILDER
            .comment("Damage multiplier of the counter-hit.")
            .defineInRange("parry_counter_mult", 1.5, 1.0, 10.0);
    public static final ModConfigSpec.DoubleValue PARRY_PERFECT_BONUS = BUILDER
            .comment("Added to the counter multiplier after a PERFECT parry.")
            .defineInRange("parry_perfect_bonus", 0.5, 0.0, 10.0);
    /**
     * A share of the defender's own melee damage. It may go above 1.0, up to 10.
     */
    public static final ModConfigSpec.DoubleValue PARRY_REFLECT_FRACTION = BUILDER
            .comment("Share of the defender's melee damage reflected to the attacker.")
            .defineInRange("parry_reflect_fraction", 0.3, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue PARRY_KNOCKBACK_BLOCKS = BUILDER
            .comment("Blocks a parried attacker is pushed.")
            .defineInRange("parry_knockback_blocks", 2.5, 0.0, 32.0);
    public static final ModConfigSpec.IntValue PARRY_STUN_TICKS = BUILDER
            .comment("Ticks a parried Zenkai mob can't act.")
            .defineInRange("parry_stun_ticks", 20, 0, 1200);
    /**
     * A probability from 0 to 1, not a percent: 0.25 is one chance in four.
     */
    public static final ModConfigSpec.DoubleValue PARRY_NPC_CHANCE = BUILDER
            .comment("Chance that a mob able to parry deflects a melee hit.")
            .defineInRange("parry_npc_chance", 0.25, 0.0, 1.0);
    public static final ModConfigSpec.BooleanValue STUN_AFFECTS_PLAYERS = BUILDER
            .comment("Stuns also lock players.")
            .define("stun_affects_players", true);
    /**
     * With 0.5, a 40-tick stun chained inside the window gives 20 ticks, then 10. Values from 1 up
     * to 2 make chains grow instead, and per its text stun_max_ticks still bounds each stun.
     */
    public static final ModConfigSpec.DoubleValue STUN_DIMINISHING_RETURNS = BUILDER
            .comment("Each chained stun lasts this factor times the previous.")
            .defineInRange("stun_diminishing_returns", 0.5, 0.0, 2.0);
    /**
     * The minimum is 1. The default of 100 ticks is 5 seconds.
     */
    public static final ModConfigSpec.IntValue STUN_MAX_TICKS = BUILDER
            .comment("Longest stun.")
            .defineInRange("stun_max_ticks", 100, 1, 1200);
    public static final ModConfigSpec.IntValue STUN_IMMUNITY_TICKS = BUILDER
            .comment("Ticks of stun immunity after a stun ends.")
            .defineInRange("stun_immunity_ticks", 40, 0, 1200);
    /**
     * The default of 100 ticks equals the default stun_max_ticks. The window runs after a stun and
     * decides whether the next stun counts as chained.
     */
    public static final ModConfigSpec.IntValue STUN_DR_WINDOW_TICKS = BUILDER
            .comment("Ticks after a stun during which a new one counts as chained.")
            .defineInRange("stun_dr_window_ticks", 100, 0, 2400);
    /**
     * Per its text, 0 turns off the guard gauge.
     */
    public static final ModConfigSpec.DoubleValue GUARD_MAX_BASE = BUILDER
            .comment("Base guard gauge. 0 = no guard gauge.")
            .defineInRange("guard_max_base", 100.0, 0.0, 1000.0);
    /**
     * At the default of 0.5, reaching guard_con_full Constitution raises the default 100 guard to
     * 100 × 1.5 = 150.
     */
    public static final ModConfigSpec.DoubleValue GUARD_CON_BONUS = BUILDER
            .comment("Extra max guard at full Constitution (0.5 = +50%).")
            .defineInRange("guard_con_bonus", 0.5, 0.0, 10.0);
    /**
     * The lower bound of 1.0 keeps the full-bonus threshold above zero. The same holds for
     * guard_dex_full below.
     */
    public static final ModConfigSpec.DoubleValue GUARD_CON_FULL = BUILDER
            .comment("Constitution that gives the full bonus.")
            .defineInRange("guard_con_full", 100.0, 1.0, 100000.0);
    /**
     * At 0.5 per tick, guard regains 10 points per second. The +50% from guard_dex_bonus at full
     * Defense raises that to 15 per second.
     */
    public static final ModConfigSpec.DoubleValue GUARD_REGEN_PER_TICK = BUILDER
            .comment("Base guard regained per tick.")
            .defineInRange("guard_regen_per_tick", 0.5, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue GUARD_DEX_BONUS = BUILDER
            .comment("Extra regen at full Defense (0.5 = +50%).")
            .defineInRange("guard_dex_bonus", 0.5, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue GUARD_DEX_FULL = BUILDER
            .comment("Defense that gives the full bonus.")
            .defineInRange("guard_dex_full", 100.0, 1.0, 100000.0);
    /**
     * Drain is per percent of max body blocked. At 1.0, blocking a hit worth 20% of max body
     * drains 20 guard, a fifth of the default 100 gauge.
     */
    public static final ModConfigSpec.DoubleValue GUARD_DRAIN_MULT = BUILDER
            .comment("Guard drained per percent of max body blocked.")
            .defineInRange("guard_drain_mult", 1.0, 0.0, 10.0);
    public static final ModConfigSpec.IntValue GUARD_REGEN_DELAY_TICKS = BUILDER
            .comment("Ticks after a blocked hit before guard regenerates.")
            .defineInRange("guard_regen_delay_ticks", 20, 0, 1200);
    /**
     * Per its text, 0 still breaks the guard for 40 ticks but adds no stun.
     */
    public static final ModConfigSpec.IntValue GUARD_BREAK_STUN_TICKS = BUILDER
            .comment("Stun when the guard breaks (0 = only break the guard for 40 ticks).")
            .defineInRange("guard_break_stun_ticks", 40, 0, 1200);
    /**
     * A factor of the base block reduction. The range runs to 2, so a weapon block may exceed the
     * base.
     */
    public static final ModConfigSpec.DoubleValue BLOCK_WEAPON_FACTOR = BUILDER
            .comment("Block reduction with a weapon, as a factor of the base.")
            .defineInRange("block_weapon_factor", 0.6, 0.0, 2.0);
    public static final ModConfigSpec.DoubleValue BLOCK_SHIELD_BONUS = BUILDER
            .comment("Extra block reduction with a shield (0.25 = +25%).")
            .defineInRange("block_shield_bonus", 0.25, 0.0, 5.0);
    /**
     * A fraction of max ki, not a percent. At 0.03, a pool of 1000 ki pays 30 for each ki-infused
     * block.
     */
    public static final ModConfigSpec.DoubleValue BLOCK_SHIELD_KI_PCT = BUILDER
            .comment("Share of max ki a ki-infused shield block costs.")
            .defineInRange("block_shield_ki_pct", 0.03, 0.0, 1.0);
    public static final ModConfigSpec.IntValue BLOCK_SHIELD_DURABILITY = BUILDER
            .comment("Shield durability lost per blocked hit.")
            .defineInRange("block_shield_durability", 1, 0, 100);
    /**
     * The range tops out at 0.95, so no shield block can reach a full cut. The default is 0.8, and
     * the shield bonus above stacks only up to this value.
     */
    public static final ModConfigSpec.DoubleValue BLOCK_SHIELD_CAP = BUILDER
            .comment("Highest reduction a shield block reaches.")
            .defineInRange("block_shield_cap", 0.8, 0.0, 0.95);
    /**
     * From 0 to 1. Per its text, the default of 0.5 halves movement while blocking.
     */
    public static final ModConfigSpec.DoubleValue BLOCK_SHIELD_SLOW = BUILDER
            .comment("Movement slowdown while blocking with a shield.")
            .defineInRange("block_shield_slow", 0.5, 0.0, 1.0);
    public static final ModConfigSpec.IntValue DASH_COOLDOWN_TICKS = BUILDER
            .comment("Ticks between dashes.")
            .defineInRange("dash_cooldown_ticks", 20, 0, 1200);
    /**
     * In blocks per tick. The default of 1.2 is 24 blocks per second at launch, and Quick Step's
     * 1.8 below is 36.
     */
    public static final ModConfigSpec.DoubleValue DASH_SPEED = BUILDER
            .comment("Dash launch speed (blocks/tick).")
            .defineInRange("dash_speed", 1.2, 0.0, 10.0);
    public static final ModConfigSpec.IntValue STEP_COOLDOWN_TICKS = BUILDER
            .comment("Ticks between Quick Steps.")
            .defineInRange("step_cooldown_ticks", 60, 0, 1200);
    /**
     * A fraction of max ki: 0.05 is 5%, so a pool of 1000 pays 50 per step.
     */
    public static final ModConfigSpec.DoubleValue STEP_ENERGY_PCT = BUILDER
            .comment("Share of max ki a Quick Step costs.")
            .defineInRange("step_energy_pct", 0.05, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue STEP_SPEED = BUILDER
            .comment("Quick Step launch speed (blocks/tick).")
            .defineInRange("step_speed", 1.8, 0.0, 10.0);
    /**
     * The default of 6 invulnerable ticks fits inside the 10 invisible ticks below. The two ranges
     * are independent, so either can be the longer one.
     */
    public static final ModConfigSpec.IntValue STEP_IFRAME_TICKS = BUILDER
            .comment("Invulnerable ticks of a Quick Step.")
            .defineInRange("step_iframe_ticks", 6, 0, 200);
    public static final ModConfigSpec.IntValue STEP_INVISIBLE_TICKS = BUILDER
            .comment("Invisible ticks of a Quick Step.")
            .defineInRange("step_invisible_ticks", 10, 0, 200);
    public static final ModConfigSpec.BooleanValue LOCK_ON_DIRECTED_DASH = BUILDER
            .comment("While locked on, dashes are relative to the target.")
            .define("lock_on_directed_dash", true);
    /**
     * A weight from 0 to 1. At 0.5, a vanilla armor cut of 40% counts as 20%.
     */
    public static final ModConfigSpec.DoubleValue VANILLA_ARMOR_WEIGHT = BUILDER
            .comment("How much of vanilla armor's damage cut applies (0 = none, 1 = all).")
            .defineInRange("vanilla_armor_weight", 0.5, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue ABSORPTION_WEIGHT = BUILDER
            .comment("Body points one absorption point is worth, per body-to-health ratio.")
            .defineInRange("absorption_weight", 1.0, 0.0, 10.0);
    /**
     * Only for mobs without stats. At the default of 10, a mob with 20 max health has a power
     * level of 200.
     */
    public static final ModConfigSpec.DoubleValue VANILLA_POWER_LEVEL_FACTOR = BUILDER
            .comment("Power level of a mob without stats, per point of max health.")
            .defineInRange("vanilla_power_level_factor", 10.0, 0.0, 10000.0);

    // ---- Coste de atributos ----
    static { BUILDER.pop().push("stats"); }

    /**
     * Opens the stats table. At the defaults the first point costs 10 TP, and per tp_coefficient's
     * text each point already invested adds 2 more. Both ranges allow 0.
     */
    public static final ModConfigSpec.DoubleValue ATTRIBUTE_BASE_COST = BUILDER
            .comment("TP the first attribute point costs.")
            .defineInRange("attribute_base_cost", 10.0, 0.0, 100000.0);
    public static final ModConfigSpec.DoubleValue TP_COEFFICIENT = BUILDER
            .comment("Extra TP each point already invested adds.")
            .defineInRange("tp_coefficient", 2.0, 0.0, 100000.0);

    // ---- Choque de técnicas ----
    static { BUILDER.pop().push("clash"); }

    /**
     * Opens the clash table. Its enabled key does not collide with the ones in rage and
     * permadeath, because each sits under a different table.
     */
    public static final ModConfigSpec.BooleanValue CLASH_ENABLED = BUILDER
            .comment("Opposing ki projectiles can clash.")
            .define("enabled", true);
    /**
     * At the default of 5.0, projectiles dealing less damage never clash.
     */
    public static final ModConfigSpec.DoubleValue CLASH_MIN_DAMAGE = BUILDER
            .comment("Least projectile damage that can clash.")
            .defineInRange("min_damage", 5.0, 0.0, 100000.0);
    public static final ModConfigSpec.IntValue CLASH_CONTACT_TICKS = BUILDER
            .comment("Ticks between contact and the timing bar.")
            .defineInRange("contact_ticks", 20, 0, 200);
    /**
     * The contact delay above and this bar length follow each other: at the defaults, 20 ticks
     * then 100 ticks, which is 1 second then 5 seconds. The minimum of 1 keeps the bar from having
     * zero length.
     */
    public static final ModConfigSpec.IntValue CLASH_DURATION_TICKS = BUILDER
            .comment("Length of the timing bar.")
            .defineInRange("duration_ticks", 100, 1, 1200);
    /**
     * The range -1..2 matches the four cases in its text: -1 picks at random, and 0, 1 and 2
     * select the slow, medium and fast periods below.
     */
    public static final ModConfigSpec.IntValue CLASH_FIXED_SPEED = BUILDER
            .comment("Bar speed: 0 slow, 1 medium, 2 fast, -1 random.")
            .defineInRange("fixed_speed", -1, -1, 2);
    /**
     * Ticks per full bounce, with a minimum of 2. The defaults of 30, 18 and 10 are 1.5 s, 0.9 s
     * and 0.5 s. Nothing here keeps the three in order, so slow may be set faster than fast.
     */
    public static final ModConfigSpec.IntValue CLASH_PERIOD_SLOW = BUILDER
            .comment("Ticks per full bounce at slow speed.")
            .defineInRange("period_slow", 30, 2, 200);
    public static final ModConfigSpec.IntValue CLASH_PERIOD_MEDIUM = BUILDER
            .comment("Ticks per full bounce at medium speed.")
            .defineInRange("period_medium", 18, 2, 200);
    public static final ModConfigSpec.IntValue CLASH_PERIOD_FAST = BUILDER
            .comment("Ticks per full bounce at fast speed.")
            .defineInRange("period_fast", 10, 2, 200);
    public static final ModConfigSpec.DoubleValue CLASH_MOB_SKILL = BUILDER
            .comment("How well mobs time their press (0..1).")
            .defineInRange("mob_skill", 0.5, 0.0, 1.0);
    /**
     * A ceiling on the rewind for latency. At 20 ticks per second, 5 ticks is 250 milliseconds.
     */
    public static final ModConfigSpec.IntValue CLASH_PING_GRACE_TICKS = BUILDER
            .comment("Most ticks a press is rewound for latency.")
            .defineInRange("ping_grace_ticks", 5, 0, 40);
    public static final ModConfigSpec.DoubleValue CLASH_NO_PRESS_MULTIPLIER = BUILDER
            .comment("Share of the free-running cursor kept without a press.")
            .defineInRange("no_press_multiplier", 0.5, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue CLASH_STAT_BONUS_CAP = BUILDER
            .comment("Most bar points the damage ratio adds or removes.")
            .defineInRange("stat_bonus_cap", 100.0, 0.0, 1000.0);
    /**
     * Scores within 25 points of each other tie. The stat bonus above can move a score by up to
     * 100 points either way at its default.
     */
    public static final ModConfigSpec.DoubleValue CLASH_TIE_MARGIN = BUILDER
            .comment("Scores closer than this are a tie.")
            .defineInRange("tie_margin", 25.0, 0.0, 1000.0);
    public static final ModConfigSpec.IntValue CLASH_RESOLVE_TICKS = BUILDER
            .comment("Ticks between the result and its outcome.")
            .defineInRange("resolve_ticks", 30, 0, 200);
    /**
     * On a tie, each projectile detonates with this share of its damage. The default is half, and
     * up to double is allowed.
     */
    public static final ModConfigSpec.DoubleValue CLASH_TIE_DAMAGE_FRACTION = BUILDER
            .comment("Share of damage both projectiles detonate with on a tie.")
            .defineInRange("tie_damage_fraction", 0.5, 0.0, 2.0);
    public static final ModConfigSpec.DoubleValue CLASH_RETURN_SPEED_MULTIPLIER = BUILDER
            .comment("Speed of the winning projectile sent back.")
            .defineInRange("return_speed_multiplier", 1.5, 0.1, 10.0);
    /**
     * At the defaults, a 40-damage winner beating a 30-damage projectile carries 40 + 0.5 × 30 =
     * 55 and returns at 1.5 times its speed. The speed multiplier never drops below 0.1.
     */
    public static final ModConfigSpec.DoubleValue CLASH_DAMAGE_SUM_FRACTION = BUILDER
            .comment("Share of the losers' damage added to the winning projectile.")
            .defineInRange("damage_sum_fraction", 0.5, 0.0, 2.0);
    public static final ModConfigSpec.BooleanValue CLASH_RETURN_HOMING = BUILDER
            .comment("The winning projectile homes on the loser.")
            .define("return_homing", true);
    /**
     * Homing range in blocks. It only matters while return_homing is true.
     */
    public static final ModConfigSpec.DoubleValue CLASH_RETURN_HOMING_RANGE = BUILDER
            .comment("Range of that homing.")
            .defineInRange("return_homing_range", 32.0, 0.0, 256.0);
    public static final ModConfigSpec.DoubleValue CLASH_JOIN_RANGE = BUILDER
            .comment("Blocks from a clashing ally to join the clash.")
            .defineInRange("join_range", 16.0, 0.0, 128.0);
    /**
     * Between 1 and 16 members per side. With the default of 3, allies within join_range can join
     * until a side holds three.
     */
    public static final ModConfigSpec.IntValue CLASH_TEAM_MAX_SIZE = BUILDER
            .comment("Most members per side.")
            .defineInRange("team_max_size", 3, 1, 16);
    public static final ModConfigSpec.BooleanValue CLASH_JOIN_RESETS_MINIGAME = BUILDER
            .comment("A join during the timing bar restarts every bar.")
            .define("join_resets_minigame", false);
    /**
     * 1.0 turns the bonus off. The bonus counts missing members, so a side of 1 facing a side of 3
     * is two members short.
     */
    public static final ModConfigSpec.DoubleValue CLASH_OUTNUMBERED_BONUS = BUILDER
            .comment("Cursor multiplier per missing member of the outnumbered side (1 = off).")
            .defineInRange("outnumbered_bonus", 1.6, 1.0, 5.0);

    // ---- Genkidama ----
    static { BUILDER.pop().push("spirit_bomb"); }

    /**
     * Opens the spirit_bomb table. Creatures within 24 blocks count toward the pulses below.
     */
    public static final ModConfigSpec.DoubleValue SPIRIT_BOMB_GATHER_RADIUS = BUILDER
            .comment("Blocks within which creatures lend energy.")
            .defineInRange("gather_radius", 24.0, 0.0, 128.0);
    /**
     * Per its text, the gain scales with the square root of the count. At 0.02, sixteen creatures
     * give 0.02 × 4 = 0.08 per pulse.
     */
    public static final ModConfigSpec.DoubleValue SPIRIT_BOMB_GAIN_PER_PULSE = BUILDER
            .comment("Bonus per pulse, times the square root of the creatures counted.")
            .defineInRange("gain_per_pulse", 0.02, 0.0, 10.0);
    /**
     * Here 0 widens the reach to any distance instead of shrinking it to none.
     */
    public static final ModConfigSpec.DoubleValue SPIRIT_BOMB_PARTY_RADIUS = BUILDER
            .comment("Blocks within which charging party members donate. 0 = any distance.")
            .defineInRange("party_radius", 64.0, 0.0, 1024.0);
    public static final ModConfigSpec.DoubleValue SPIRIT_BOMB_PARTY_GAIN_PER_PULSE = BUILDER
            .comment("Bonus per pulse per donating party member.")
            .defineInRange("party_gain_per_pulse", 0.05, 0.0, 10.0);
    /**
     * At 0.05 per donor, three donating party members add 0.15 per pulse. The gathered total stops
     * at the cap, where the default of 1.0 is +100%.
     */
    public static final ModConfigSpec.DoubleValue SPIRIT_BOMB_BONUS_CAP = BUILDER
            .comment("Largest gathered bonus (1 = +100%).")
            .defineInRange("bonus_cap", 1.0, 0.0, 100.0);

    // ---- Absorción Majin ----
    static { BUILDER.pop().push("majin"); }

    /**
     * Opens the majin table. Absorbing players is a separate switch below and defaults to off.
     */
    public static final ModConfigSpec.BooleanValue MAJIN_ABSORB_ENABLED = BUILDER
            .comment("Majins can absorb.")
            .define("absorb_enabled", true);
    public static final ModConfigSpec.BooleanValue MAJIN_ABSORB_PVP = BUILDER
            .comment("Players can be absorbed.")
            .define("absorb_pvp", false);
    /**
     * A percent from 0 to 100, not a fraction: 15 means 15% of max ki.
     */
    public static final ModConfigSpec.DoubleValue MAJIN_ABSORB_KI_COST_PCT = BUILDER
            .comment("Percent of max ki the mass costs.")
            .defineInRange("absorb_ki_cost_pct", 15.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue MAJIN_ABSORB_DOMINANT_PL_RATIO = BUILDER
            .comment("With this many times the target's power level, any target is absorbed.")
            .defineInRange("absorb_dominant_pl_ratio", 10.0, 1.0, 1000.0);
    /**
     * The two thresholds face opposite ways. With the defaults, a 1000 power-level Majin absorbs
     * any target at 100 or below, while a target above 1500 resists.
     */
    public static final ModConfigSpec.DoubleValue MAJIN_ABSORB_MAX_PL_RATIO = BUILDER
            .comment("Targets above this many times your power level resist.")
            .defineInRange("absorb_max_pl_ratio", 1.5, 0.0, 1000.0);
    /**
     * Targets above 30% health resist, so a mob with 20 max health must be at 6 or below.
     */
    public static final ModConfigSpec.DoubleValue MAJIN_ABSORB_MAX_HEALTH_PCT = BUILDER
            .comment("Targets above this percent of their health resist.")
            .defineInRange("absorb_max_health_pct", 30.0, 0.0, 100.0);
    public static final ModConfigSpec.IntValue MAJIN_MASS_CAP = BUILDER
            .comment("Mass stacks held at most.")
            .defineInRange("mass_cap", 5, 0, 100);
    public static final ModConfigSpec.IntValue MAJIN_VORAZ_EXTRA_CAP = BUILDER
            .comment("Extra stacks in Voraz.")
            .defineInRange("voraz_extra_cap", 3, 0, 100);
    /**
     * With the defaults, the base cap of 5 becomes 8 in Voraz and 10 in Devorador. Each of the
     * three may be 0.
     */
    public static final ModConfigSpec.IntValue MAJIN_LEGEND_EXTRA_CAP = BUILDER
            .comment("Extra stacks in Devorador (legendary).")
            .defineInRange("legend_extra_cap", 5, 0, 100);
    public static final ModConfigSpec.DoubleValue MAJIN_MASS_SECONDS = BUILDER
            .comment("Seconds the mass lasts.")
            .defineInRange("mass_seconds", 120.0, 1.0, 86400.0);
    public static final ModConfigSpec.DoubleValue MAJIN_SACIADO_DURATION_MULT = BUILDER
            .comment("Mass duration multiplier in Saciado.")
            .defineInRange("saciado_duration_mult", 2.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue MAJIN_PRIMITIVO_DURATION_MULT = BUILDER
            .comment("Mass duration multiplier in Primitivo.")
            .defineInRange("primitivo_duration_mult", 0.5, 0.0, 100.0);
    /**
     * Mass lasts 120 s by default. The multipliers give 240 s in Saciado, 60 s in Primitivo and
     * 180 s in Devorador.
     */
    public static final ModConfigSpec.DoubleValue MAJIN_LEGEND_DURATION_MULT = BUILDER
            .comment("Mass duration multiplier in Devorador.")
            .defineInRange("legend_duration_mult", 1.5, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue MAJIN_MASS_STAT_PER_STACK = BUILDER
            .comment("Stat bonus per stack.")
            .defineInRange("mass_stat_per_stack", 0.05, 0.0, 10.0);
    /**
     * At 0.05 per stack, five stacks give 0.25. Primitivo's 1.5 multiplier makes each stack worth
     * 0.075.
     */
    public static final ModConfigSpec.DoubleValue MAJIN_PRIMITIVO_BONUS_MULT = BUILDER
            .comment("Per-stack bonus multiplier in Primitivo.")
            .defineInRange("primitivo_bonus_mult", 1.5, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue MAJIN_MASS_PERMANENT_PER_ABSORB = BUILDER
            .comment("Permanent stat bonus per absorption.")
            .defineInRange("mass_permanent_per_absorb", 0.002, 0.0, 10.0);
    /**
     * At 0.002 per absorption, 100 absorptions reach the 0.2 cap.
     */
    public static final ModConfigSpec.DoubleValue MAJIN_MASS_PERMANENT_CAP = BUILDER
            .comment("Largest permanent bonus.")
            .defineInRange("mass_permanent_cap", 0.2, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue MAJIN_LEGEND_STEAL_RATIO = BUILDER
            .comment("Devorador steals this times the victim's power-level ratio.")
            .defineInRange("legend_steal_ratio", 0.2, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue MAJIN_LEGEND_STEAL_PER_ABSORB_MAX = BUILDER
            .comment("Most stolen per absorption.")
            .defineInRange("legend_steal_per_absorb_max", 0.1, 0.0, 10.0);
    /**
     * Devorador's steal is held by two ceilings. A victim ratio of 0.8 gives 0.2 × 0.8 = 0.16,
     * which is over the 0.1 per-absorption limit, and the total stops at 0.5.
     */
    public static final ModConfigSpec.DoubleValue MAJIN_LEGEND_STEAL_CAP = BUILDER
            .comment("Most stolen in total.")
            .defineInRange("legend_steal_cap", 0.5, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue MAJIN_LEGEND_KI_REFUND_PCT = BUILDER
            .comment("Percent of max ki Devorador recovers per absorption.")
            .defineInRange("legend_ki_refund_pct", 10.0, 0.0, 100.0);
    /**
     * When true, the legendary wish is refused while the Majin mark is active.
     */
    public static final ModConfigSpec.BooleanValue MAJIN_LEGENDARY_EXCLUSIVE = BUILDER
            .comment("The legendary wish is refused while the Majin mark is active.")
            .define("legendary_exclusive", true);

    // ---- Formas ----
    static { BUILDER.pop().push("forms"); }

    /**
     * Opens the forms table. Per the texts, growth follows the square root of the TP spent, and
     * the ceiling of 60 applies before resonance. The 1.25 resonance can then lift 60 to 75.
     */
    public static final ModConfigSpec.DoubleValue LEGENDARY_GROWTH_PERCENT = BUILDER
            .comment("Legendary stat percent at the reference TP spent (grows with its square root).")
            .defineInRange("legendary_growth_percent", 40.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue LEGENDARY_CEILING_PERCENT = BUILDER
            .comment("Highest legendary stat percent before resonance.")
            .defineInRange("legendary_ceiling_percent", 60.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue LEGENDARY_RESONANCE_MULT = BUILDER
            .comment("Legendary multiplier with god ki.")
            .defineInRange("legendary_resonance_mult", 1.25, 1.0, 10.0);
    public static final ModConfigSpec.DoubleValue ARCOSIAN_LEGEND_PERCENT = BUILDER
            .comment("Fixed stat percent of the Arcosian legendary.")
            .defineInRange("arcosian_legend_percent", 40.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue ARCOSIAN_LEGEND_TENSION_SECONDS = BUILDER
            .comment("Seconds the Arcosian legendary can be held.")
            .defineInRange("arcosian_legend_tension_seconds", 30.0, 1.0, 3600.0);
    public static final ModConfigSpec.DoubleValue ARCOSIAN_LEGEND_TENSION_MASTERY_BONUS = BUILDER
            .comment("Extra hold time in percent at full mastery.")
            .defineInRange("arcosian_legend_tension_mastery_bonus", 50.0, 0.0, 1000.0);
    /**
     * Holding lasts 30 s, and 50% more at full mastery makes 45 s. A collapse then costs the full
     * 60-second cooldown.
     */
    public static final ModConfigSpec.DoubleValue ARCOSIAN_LEGEND_COOLDOWN_SECONDS = BUILDER
            .comment("Full cooldown after a collapse.")
            .defineInRange("arcosian_legend_cooldown_seconds", 60.0, 0.0, 3600.0);
    public static final ModConfigSpec.DoubleValue ARC_PP_GAIN = BUILDER
            .comment("Arcosian power charged per second in base form below half power.")
            .defineInRange("arc_pp_gain", 2.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue ARC_PP_DRAIN = BUILDER
            .comment("Arcosian power spent per second at full power.")
            .defineInRange("arc_pp_drain", 5.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue ARC_PP_STAT = BUILDER
            .comment("Stat bonus with a full meter.")
            .defineInRange("arc_pp_stat", 10.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue ARC_PP_COMBAT_DEALT = BUILDER
            .comment("Arcosian power gained per hit dealt.")
            .defineInRange("arc_pp_combat_dealt", 2.0, 0.0, 1000.0);
    /**
     * In base form below half power, the meter gains 2 per second. At full power it drains 5 per
     * second. Each hit dealt adds 2 and each hit taken adds 1.
     */
    public static final ModConfigSpec.DoubleValue ARC_PP_COMBAT_TAKEN = BUILDER
            .comment("Arcosian power gained per hit taken.")
            .defineInRange("arc_pp_combat_taken", 1.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue ARCOSIAN_GOD_PP_CAPACITY_MULT = BUILDER
            .comment("Meter size multiplier once Arcosian God is unlocked.")
            .defineInRange("arcosian_god_pp_capacity_mult", 1.5, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue ARCOSIAN_GOD_PP_DRAIN_MULT = BUILDER
            .comment("Drain multiplier in Arcosian God.")
            .defineInRange("arcosian_god_pp_drain_mult", 0.5, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue ARCOSIAN_GOD_PP_STAT_MULT = BUILDER
            .comment("Stat multiplier in Arcosian God.")
            .defineInRange("arcosian_god_pp_stat_mult", 1.5, 0.0, 100.0);
    /**
     * Once Arcosian God is active, the defaults turn the 5-per-second drain into 2.5 and the 10
     * stat bonus into 15. The meter grows by half, and each hit dealt refills 3.
     */
    public static final ModConfigSpec.DoubleValue ARCOSIAN_GOD_PP_REFILL_PER_HIT = BUILDER
            .comment("Arcosian power regained per hit dealt in Arcosian God.")
            .defineInRange("arcosian_god_pp_refill_per_hit", 3.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue BEAST_FURY_RADIUS = BUILDER
            .comment("Blocks within which an ally's death unlocks Beast Fury.")
            .defineInRange("beast_fury_radius", 16.0, 0.0, 256.0);
    /**
     * The default of 50 sits at the midpoint of the 0..100 mastery range.
     */
    public static final ModConfigSpec.DoubleValue BEAST_UNLOCK_MYSTIC_MASTERY = BUILDER
            .comment("Mystic mastery needed to awaken Beast.")
            .defineInRange("beast_unlock_mystic_mastery", 50.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue HUMAN_WILL_ALLY_RADIUS = BUILDER
            .comment("Blocks within which allies feed the Human God's will.")
            .defineInRange("human_will_ally_radius", 16.0, 0.0, 256.0);
    public static final ModConfigSpec.DoubleValue HUMAN_WILL_BONUS_PER_ALLY = BUILDER
            .comment("Bonus per ally near.")
            .defineInRange("human_will_bonus_per_ally", 0.05, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue HUMAN_WILL_BONUS_PER_HIT = BUILDER
            .comment("Bonus per combo hit when alone.")
            .defineInRange("human_will_bonus_per_hit", 0.02, 0.0, 10.0);
    /**
     * At 0.05 per nearby ally, five allies reach the 0.25 cap. Alone, at 0.02 per combo hit, the
     * cap is 12.5 hits' worth.
     */
    public static final ModConfigSpec.DoubleValue HUMAN_WILL_MAX_BONUS = BUILDER
            .comment("Largest will bonus.")
            .defineInRange("human_will_max_bonus", 0.25, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue UI_DODGE_CHANCE = BUILDER
            .comment("Ultra Instinct dodge chance in percent at level 1.")
            .defineInRange("ui_dodge_chance", 20.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue UI_DODGE_CHANCE_LEVEL = BUILDER
            .comment("Extra dodge chance per level.")
            .defineInRange("ui_dodge_chance_level", 5.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue UI_MASTERY_DODGE = BUILDER
            .comment("Extra dodge chance at full mastery.")
            .defineInRange("ui_mastery_dodge", 10.0, 0.0, 100.0);
    /**
     * The dodge chance is built from a level-1 base, a per-level step and a mastery bonus. The
     * ceiling of 60 bounds their sum.
     */
    public static final ModConfigSpec.DoubleValue UI_DODGE_CHANCE_MAX = BUILDER
            .comment("Highest dodge chance.")
            .defineInRange("ui_dodge_chance_max", 60.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue UI_DODGE_COST = BUILDER
            .comment("Percent of the ki pool a dodge costs.")
            .defineInRange("ui_dodge_cost", 5.0, 0.0, 100.0);
    /**
     * The cost is a percent of the ki pool, unlike the fractions used by Quick Step and shields.
     * Per its text, the 0.1 cut per level stops growing at level 4.
     */
    public static final ModConfigSpec.DoubleValue UI_DODGE_REDUCE = BUILDER
            .comment("Dodge cost cut per level (up to level 4).")
            .defineInRange("ui_dodge_reduce", 0.1, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue UI_HEAT_RATE = BUILDER
            .comment("Heat gained per second in an Ultra Instinct form.")
            .defineInRange("ui_heat_rate", 5.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue UI_HEAT_SLOW = BUILDER
            .comment("Heat rate cut per level.")
            .defineInRange("ui_heat_slow", 0.2, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue UI_MASTERY_HEAT = BUILDER
            .comment("Heat rate cut at full mastery.")
            .defineInRange("ui_mastery_heat", 0.5, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue UI_HEAT_PER_DODGE = BUILDER
            .comment("Heat added per dodge.")
            .defineInRange("ui_heat_per_dodge", 10.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue UI_HEAT_COOL = BUILDER
            .comment("Heat lost per second when cooling.")
            .defineInRange("ui_heat_cool", 10.0, 0.0, 100.0);
    /**
     * Heat rises 5 per second in form and 10 per dodge, and falls 10 per second while cooling. An
     * overheated player recovers at 30.
     */
    public static final ModConfigSpec.DoubleValue UI_HEAT_RECOVER = BUILDER
            .comment("Heat at which an overheated player recovers.")
            .defineInRange("ui_heat_recover", 30.0, 0.0, 100.0);
    /**
     * At 2 per percent, losing 25% of max body adds 50 charge. Decay then removes 5 per second.
     */
    public static final ModConfigSpec.DoubleValue UE_CHARGE = BUILDER
            .comment("Ultra Ego charge per percent of max body lost.")
            .defineInRange("ue_charge", 2.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue UE_DECAY = BUILDER
            .comment("Ultra Ego charge lost per second.")
            .defineInRange("ue_decay", 5.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue UE_MASTERY_BONUS = BUILDER
            .comment("Extra penetration and stat bonus at full mastery.")
            .defineInRange("ue_mastery_bonus", 0.2, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue UE_PENETRATION_MAX = BUILDER
            .comment("Defense penetration at level 10.")
            .defineInRange("ue_penetration_max", 0.5, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue UE_STAT_BONUS_LV5 = BUILDER
            .comment("Stat bonus with a full charge at level 5.")
            .defineInRange("ue_stat_bonus_lv5", 10.0, 0.0, 1000.0);
    /**
     * Levels 5 and 10 are the two anchor points, with defaults of 10 and 30. Penetration reaches
     * 0.5 at level 10.
     */
    public static final ModConfigSpec.DoubleValue UE_STAT_BONUS_LV10 = BUILDER
            .comment("Stat bonus with a full charge at level 10.")
            .defineInRange("ue_stat_bonus_lv10", 30.0, 0.0, 1000.0);

    // ---- Ki divino ----
    static { BUILDER.pop().push("god_ki"); }

    /**
     * Opens the god_ki table. At 1.0 the trial's shadow matches the player, and the range runs
     * from one tenth to ten times.
     */
    public static final ModConfigSpec.DoubleValue GOD_KI_TRIAL_FRACTION = BUILDER
            .comment("Strength of the trial's shadow as a fraction of the player.")
            .defineInRange("trial_fraction", 1.0, 0.1, 10.0);
    /**
     * The range allows 0 helpers. The radius that follows is never below 1 block.
     */
    public static final ModConfigSpec.IntValue GOD_KI_RITUAL_PARTICIPANTS = BUILDER
            .comment("Helpers the god ritual needs.")
            .defineInRange("ritual_participants", 5, 0, 20);
    public static final ModConfigSpec.DoubleValue GOD_KI_RITUAL_RADIUS = BUILDER
            .comment("Blocks within which helpers count.")
            .defineInRange("ritual_radius", 8.0, 1.0, 64.0);
    /**
     * The default of 30 seconds is 600 ticks. 0 is allowed.
     */
    public static final ModConfigSpec.IntValue GOD_KI_RITUAL_SECONDS = BUILDER
            .comment("Seconds the ritual takes.")
            .defineInRange("ritual_seconds", 30, 0, 600);
    /**
     * The same -100..100 scale as the burial alignment. The candidate and every helper must each
     * reach it.
     */
    public static final ModConfigSpec.IntValue GOD_KI_RITUAL_MIN_ALIGNMENT = BUILDER
            .comment("Least alignment of the candidate and each helper.")
            .defineInRange("ritual_min_alignment", 25, -100, 100);
    public static final ModConfigSpec.BooleanValue GOD_KI_RITUAL_SAME_RACE = BUILDER
            .comment("Helpers must share the candidate's race.")
            .define("ritual_same_race", false);

    // ---- Apariencia ----
    static { BUILDER.pop().push("appearance"); }

    /**
     * Opens the appearance table, which holds only this switch.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_CUSTOM_HAIR = BUILDER
            .comment("Players can import custom hair codes.")
            .define("allow_custom_hair", true);

    // ---- Deseos ----
    static { BUILDER.pop().push("wishes"); }

    /** Un interruptor por deseo que la config puede desactivar. */
    private static final Map<WishType, ModConfigSpec.BooleanValue> WISHES = new EnumMap<>(WishType.class);

    static {
        // Runs right after the wishes push and before SPEC is built, once for each WishType
        // constant. Every constant gets exactly one switch and one key, so isEnabled finds an
        // entry for any non-null type. Adding a constant adds its switch with no other change.
        for (WishType w : WishType.values()) {
            // Each switch defaults to true, so every wish starts grantable.
            WISHES.put(w, BUILDER.comment("The dragon can grant this wish.").define(w.key() + "_enabled", true));
        }
    }

    /**
     * Defined after the wish switches and still inside the wishes table, before the final pop.
     * Range 0..10 levels.
     */
    public static final ModConfigSpec.IntValue AWAKEN_POTENTIAL_KI_CONTROL_LEVELS = BUILDER
            .comment("Ki Control levels the awaken-potential wish grants.")
            .defineInRange("awaken_potential_ki_control_levels", 2, 0, 10);

    static { BUILDER.pop(); }

    /**
     * Built after the final pop, so every define above is part of it. A define placed after this
     * line would not be in SPEC. The pushes and pops balance, so each table is closed before the
     * next one opens.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    // ---- lecturas ----

    public static int comboWindowTicks() { return COMBO_WINDOW_TICKS.get(); }
    /**
     * Each getter calls get() on its handle at the moment of the call and unboxes the result into
     * a primitive. No value is cached in this class.
     */
    public static int comboMaxHits() { return COMBO_MAX_HITS.get(); }
    public static double comboDamagePerHit() { return COMBO_DAMAGE_PER_HIT.get(); }
    public static int comboFinisherEvery() { return COMBO_FINISHER_EVERY.get(); }
    public static double comboFinisherKnockback() { return COMBO_FINISHER_KNOCKBACK.get(); }
    public static boolean parryEnabled() { return PARRY_ENABLED.get(); }
    public static int parryWindowTicks() { return PARRY_WINDOW_TICKS.get(); }
    public static int parryPerfectTicks() { return PARRY_PERFECT_TICKS.get(); }
    public static int parryCooldownTicks() { return PARRY_COOLDOWN_TICKS.get(); }
    public static int parryCounterTicks() { return PARRY_COUNTER_TICKS.get(); }
    public static double parryCounterMult() { return PARRY_COUNTER_MULT.get(); }
    public static double parryPerfectBonus() { return PARRY_PERFECT_BONUS.get(); }
    public static double parryReflectFraction() { return PARRY_REFLECT_FRACTION.get(); }
    public static double parryKnockbackBlocks() { return PARRY_KNOCKBACK_BLOCKS.get(); }
    public static int parryStunTicks() { return PARRY_STUN_TICKS.get(); }
    public static double parryNpcChance() { return PARRY_NPC_CHANCE.get(); }
    public static boolean stunAffectsPlayers() { return STUN_AFFECTS_PLAYERS.get(); }
    public static double stunDiminishingReturns() { return STUN_DIMINISHING_RETURNS.get(); }
    public static int stunMaxTicks() { return STUN_MAX_TICKS.get(); }
    public static int stunImmunityTicks() { return STUN_IMMUNITY_TICKS.get(); }
    public static int stunDrWindowTicks() { return STUN_DR_WINDOW_TICKS.get(); }
    public static double guardMaxBase() { return GUARD_MAX_BASE.get(); }
    public static double guardConBonus() { return GUARD_CON_BONUS.get(); }
    public static double guardConFull() { return GUARD_CON_FULL.get(); }
    public static double guardRegenPerTick() { return GUARD_REGEN_PER_TICK.get(); }
    public static double guardDexBonus() { return GUARD_DEX_BONUS.get(); }
    public static double guardDexFull() { return GUARD_DEX_FULL.get(); }
    public static double guardDrainMult() { return GUARD_DRAIN_MULT.get(); }
    public static int guardRegenDelayTicks() { return GUARD_REGEN_DELAY_TICKS.get(); }
    public static int guardBreakStunTicks() { return GUARD_BREAK_STUN_TICKS.get(); }
    public static double blockWeaponFactor() { return BLOCK_WEAPON_FACTOR.get(); }
    public static double blockShieldBonus() { return BLOCK_SHIELD_BONUS.get(); }
    public static double blockShieldKiPct() { return BLOCK_SHIELD_KI_PCT.get(); }
    public static int blockShieldDurability() { return BLOCK_SHIELD_DURABILITY.get(); }
    public static double blockShieldCap() { return BLOCK_SHIELD_CAP.get(); }
    public static double blockShieldSlow() { return BLOCK_SHIELD_SLOW.get(); }
    public static int dashCooldownTicks() { return DASH_COOLDOWN_TICKS.get(); }
    public static double dashSpeed() { return DASH_SPEED.get(); }
    public static int stepCooldownTicks() { return STEP_COOLDOWN_TICKS.get(); }
    public static double stepEnergyPct() { return STEP_ENERGY_PCT.get(); }
    public static double stepSpeed() { return STEP_SPEED.get(); }
    public static int stepIFrameTicks() { return STEP_IFRAME_TICKS.get(); }
    public static int stepInvisibleTicks() { return STEP_INVISIBLE_TICKS.get(); }
    public static boolean lockOnDirectedDash() { return LOCK_ON_DIRECTED_DASH.get(); }
    public static double vanillaArmorWeight() { return VANILLA_ARMOR_WEIGHT.get(); }
    public static double absorptionWeight() { return ABSORPTION_WEIGHT.get(); }
    public static double vanillaPowerLevelFactor() { return VANILLA_POWER_LEVEL_FACTOR.get(); }

    /**
     * Returns the two cost inputs as stored. No cost formula is computed here.
     */
    public static double attributeBaseCost() { return ATTRIBUTE_BASE_COST.get(); }
    public static double tpCoefficient() { return TP_COEFFICIENT.get(); }

    /**
     * The clash getters follow the clash table one for one, in declaration order.
     */
    public static boolean clashEnabled() { return CLASH_ENABLED.get(); }
    public static double clashMinDamage() { return CLASH_MIN_DAMAGE.get(); }
    public static int clashContactTicks() { return CLASH_CONTACT_TICKS.get(); }
    public static int clashDurationTicks() { return CLASH_DURATION_TICKS.get(); }
    /**
     * Returns the stored -1..2 unchanged. Choosing a period from it does not happen here.
     */
    public static int clashFixedSpeed() { return CLASH_FIXED_SPEED.get(); }
    public static int clashPeriodSlow() { return CLASH_PERIOD_SLOW.get(); }
    public static int clashPeriodMedium() { return CLASH_PERIOD_MEDIUM.get(); }
    public static int clashPeriodFast() { return CLASH_PERIOD_FAST.get(); }
    public static double clashMobSkill() { return CLASH_MOB_SKILL.get(); }
    public static int clashPingGraceTicks() { return CLASH_PING_GRACE_TICKS.get(); }
    public static double clashNoPressMultiplier() { return CLASH_NO_PRESS_MULTIPLIER.get(); }
    public static double clashStatBonusCap() { return CLASH_STAT_BONUS_CAP.get(); }
    public static double clashTieMargin() { return CLASH_TIE_MARGIN.get(); }
    public static int clashResolveTicks() { return CLASH_RESOLVE_TICKS.get(); }
    public static double clashTieDamageFraction() { return CLASH_TIE_DAMAGE_FRACTION.get(); }
    public static double clashReturnSpeedMultiplier() { return CLASH_RETURN_SPEED_MULTIPLIER.get(); }
    public static double clashDamageSumFraction() { return CLASH_DAMAGE_SUM_FRACTION.get(); }
    public static boolean clashReturnHoming() { return CLASH_RETURN_HOMING.get(); }
    public static double clashReturnHomingRange() { return CLASH_RETURN_HOMING_RANGE.get(); }
    public static double clashJoinRange() { return CLASH_JOIN_RANGE.get(); }
    public static int clashTeamMaxSize() { return CLASH_TEAM_MAX_SIZE.get(); }
    public static boolean clashJoinResetsMinigame() { return CLASH_JOIN_RESETS_MINIGAME.get(); }
    public static double clashOutnumberedBonus() { return CLASH_OUTNUMBERED_BONUS.get(); }

    /**
     * Radii and gains come back as stored. A party radius of 0 still means any distance.
     */
    public static double spiritBombGatherRadius() { return SPIRIT_BOMB_GATHER_RADIUS.get(); }
    public static double spiritBombGainPerPulse() { return SPIRIT_BOMB_GAIN_PER_PULSE.get(); }
    public static double spiritBombPartyRadius() { return SPIRIT_BOMB_PARTY_RADIUS.get(); }
    public static double spiritBombPartyGainPerPulse() { return SPIRIT_BOMB_PARTY_GAIN_PER_PULSE.get(); }
    public static double spiritBombBonusCap() { return SPIRIT_BOMB_BONUS_CAP.get(); }

    public static boolean majinAbsorbEnabled() { return MAJIN_ABSORB_ENABLED.get(); }
    public static boolean majinAbsorbPvp() { return MAJIN_ABSORB_PVP.get(); }
    /**
     * Percents come back without changing units: the default gives 15.0, not 0.15.
     */
    public static double majinAbsorbKiCostPct() { return MAJIN_ABSORB_KI_COST_PCT.get(); }
    public static double majinAbsorbDominantPlRatio() { return MAJIN_ABSORB_DOMINANT_PL_RATIO.get(); }
    public static double majinAbsorbMaxPlRatio() { return MAJIN_ABSORB_MAX_PL_RATIO.get(); }
    public static double majinAbsorbMaxHealthPct() { return MAJIN_ABSORB_MAX_HEALTH_PCT.get(); }
    public static int majinMassCap() { return MAJIN_MASS_CAP.get(); }
    public static int majinVorazExtraCap() { return MAJIN_VORAZ_EXTRA_CAP.get(); }
    public static int majinLegendExtraCap() { return MAJIN_LEGEND_EXTRA_CAP.get(); }
    public static double majinMassSeconds() { return MAJIN_MASS_SECONDS.get(); }
    public static double majinSaciadoDurationMult() { return MAJIN_SACIADO_DURATION_MULT.get(); }
    public static double majinPrimitivoDurationMult() { return MAJIN_PRIMITIVO_DURATION_MULT.get(); }
    public static double majinLegendDurationMult() { return MAJIN_LEGEND_DURATION_MULT.get(); }
    public static double majinMassStatPerStack() { return MAJIN_MASS_STAT_PER_STACK.get(); }
    public static double majinPrimitivoBonusMult() { return MAJIN_PRIMITIVO_BONUS_MULT.get(); }
    public static double majinMassPermanentPerAbsorb() { return MAJIN_MASS_PERMANENT_PER_ABSORB.get(); }
    public static double majinMassPermanentCap() { return MAJIN_MASS_PERMANENT_CAP.get(); }
    public static double majinLegendStealRatio() { return MAJIN_LEGEND_STEAL_RATIO.get(); }
    public static double majinLegendStealPerAbsorbMax() { return MAJIN_LEGEND_STEAL_PER_ABSORB_MAX.get(); }
    public static double majinLegendStealCap() { return MAJIN_LEGEND_STEAL_CAP.get(); }
    public static double majinLegendKiRefundPct() { return MAJIN_LEGEND_KI_REFUND_PCT.get(); }
    public static boolean majinLegendaryExclusive() { return MAJIN_LEGENDARY_EXCLUSIVE.get(); }

    /**
     * The forms getters follow the forms table in order, with no combining of ceilings or
     * multipliers.
     */
    public static double legendaryGrowthPercent() { return LEGENDARY_GROWTH_PERCENT.get(); }
    public static double legendaryCeilingPercent() { return LEGENDARY_CEILING_PERCENT.get(); }
    public static double legendaryResonanceMult() { return LEGENDARY_RESONANCE_MULT.get(); }
    public static double arcosianLegendPercent() { return ARCOSIAN_LEGEND_PERCENT.get(); }
    public static double arcosianLegendTensionSeconds() { return ARCOSIAN_LEGEND_TENSION_SECONDS.get(); }
    public static double arcosianLegendTensionMasteryBonus() { return ARCOSIAN_LEGEND_TENSION_MASTERY_BONUS.get(); }
    public static double arcosianLegendCooldownSeconds() { return ARCOSIAN_LEGEND_COOLDOWN_SECONDS.get(); }
    public static double arcPpGain() { return ARC_PP_GAIN.get(); }
    public static double arcPpDrain() { return ARC_PP_DRAIN.get(); }
    public static double arcPpStat() { return ARC_PP_STAT.get(); }
    public static double arcPpCombatDealt() { return ARC_PP_COMBAT_DEALT.get(); }
    public static double arcPpCombatTaken() { return ARC_PP_COMBAT_TAKEN.get(); }
    public static double arcosianGodPpCapacityMult() { return ARCOSIAN_GOD_PP_CAPACITY_MULT.get(); }
    public static double arcosianGodPpDrainMult() { return ARCOSIAN_GOD_PP_DRAIN_MULT.get(); }
    public static double arcosianGodPpStatMult() { return ARCOSIAN_GOD_PP_STAT_MULT.get(); }
    public static double arcosianGodPpRefillPerHit() { return ARCOSIAN_GOD_PP_REFILL_PER_HIT.get(); }
    public static double beastFuryRadius() { return BEAST_FURY_RADIUS.get(); }
    public static double beastUnlockMysticMastery() { return BEAST_UNLOCK_MYSTIC_MASTERY.get(); }
    public static double humanWillAllyRadius() { return HUMAN_WILL_ALLY_RADIUS.get(); }
    public static double humanWillBonusPerAlly() { return HUMAN_WILL_BONUS_PER_ALLY.get(); }
    public static double humanWillBonusPerHit() { return HUMAN_WILL_BONUS_PER_HIT.get(); }
    public static double humanWillMaxBonus() { return HUMAN_WILL_MAX_BONUS.get(); }
    public static double uiDodgeChance() { return UI_DODGE_CHANCE.get(); }
    public static double uiDodgeChanceLevel() { return UI_DODGE_CHANCE_LEVEL.get(); }
    public static double uiMasteryDodge() { return UI_MASTERY_DODGE.get(); }
    public static double uiDodgeChanceMax() { return UI_DODGE_CHANCE_MAX.get(); }
    public static double uiDodgeCost() { return UI_DODGE_COST.get(); }
    public static double uiDodgeReduce() { return UI_DODGE_REDUCE.get(); }
    public static double uiHeatRate() { return UI_HEAT_RATE.get(); }
    public static double uiHeatSlow() { return UI_HEAT_SLOW.get(); }
    public static double uiMasteryHeat() { return UI_MASTERY_HEAT.get(); }
    public static double uiHeatPerDodge() { return UI_HEAT_PER_DODGE.get(); }
    public static double uiHeatCool() { return UI_HEAT_COOL.get(); }
    public static double uiHeatRecover() { return UI_HEAT_RECOVER.get(); }
    public static double ueCharge() { return UE_CHARGE.get(); }
    public static double ueDecay() { return UE_DECAY.get(); }
    public static double ueMasteryBonus() { return UE_MASTERY_BONUS.get(); }
    public static double uePenetrationMax() { return UE_PENETRATION_MAX.get(); }
    public static double ueStatBonusLv5() { return UE_STAT_BONUS_LV5.get(); }
    public static double ueStatBonusLv10() { return UE_STAT_BONUS_LV10.get(); }

    public static double godKiTrialFraction() { return GOD_KI_TRIAL_FRACTION.get(); }
    /**
     * Can return 0, which the range allows.
     */
    public static int godKiRitualParticipants() { return GOD_KI_RITUAL_PARTICIPANTS.get(); }
    public static double godKiRitualRadius() { return GOD_KI_RITUAL_RADIUS.get(); }
    public static int godKiRitualSeconds() { return GOD_KI_RITUAL_SECONDS.get(); }
    public static int godKiRitualMinAlignment() { return GOD_KI_RITUAL_MIN_ALIGNMENT.get(); }
    public static boolean godKiRitualSameRace() { return GOD_KI_RITUAL_SAME_RACE.get(); }

    /**
     * Read on each call, so a change in the file applies to the next import check.
     */
    public static boolean allowCustomHair() { return ALLOW_CUSTOM_HAIR.get(); }

    /**
     * Returns the stored 0..10 level count. The wish's own switch is read through isEnabled.
     */
    public static int awakenPotentialKiControlLevels() { return AWAKEN_POTENTIAL_KI_CONTROL_LEVELS.get(); }

    /** ¿Está activo este deseo? */
    public static boolean isEnabled(WishType type) { return WISHES.get(type).get(); }
}

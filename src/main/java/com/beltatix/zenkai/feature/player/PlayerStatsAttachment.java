package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.RaceStatTable;
import com.beltatix.zenkai.feature.StatSynergy;
import com.beltatix.zenkai.feature.Style;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.skilltree.SkillTreeMigration;
import com.beltatix.zenkai.feature.stats.TpCurve;
import com.beltatix.zenkai.feature.technique.PlayerTechniques;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Stats del personaje: raza y atributos, TP, alineamiento, las barras (cuerpo, ki, aguante),
 * el porcentaje de poder, los medidores de forma y las banderas de progreso, con sus skills,
 * su árbol y sus {@link PlayerStateFlags}.
 */
public final class PlayerStatsAttachment implements com.beltatix.zenkai.feature.combat.ZenkaiCombatStats {

    /** Vida por punto de CON, ki por punto de SPI y aguante por punto de DEX. */
    static final int BODY_PER_CON = 10;
    static final double KI_PER_SPI = 10.0;
    static final int STAMINA_PER_DEX = 10;
    /** Poder liberable por punto de atributo. */
    static final long PL_PER_POINT = 100L;

    /** La raza y sus atributos; lo que cuenta para la reencarnación. */
    public static final class RaceStats {
        @Nullable private Race race;
        private final int[] attributes = new int[ZenkaiAttributes.values().length];
        /** TP gastado en atributos. */
        private int tpSpent;
        /** Puntos comprados con TP, por atributo. */
        private final int[] invested = new int[ZenkaiAttributes.values().length];

        @Nullable public Race getRace() { return race; }

        public int investedIn(ZenkaiAttributes a) { return invested[a.ordinal()]; }

        public int getTpSpent() { return tpSpent; }

        /** Al reencarnar: los puntos que se conservan pasan a ser lo invertido, sin TP gastado detrás. */
        void carryOverInvested(Map<ZenkaiAttributes, Integer> kept) {
            kept.forEach((a, n) -> invested[a.ordinal()] = n);
        }

        /** Cambia de raza moviendo cada atributo de la base vieja a la nueva. */
        void setRace(@Nullable Race r) {
            if (r == race) return;
            int[] from = RaceStatTable.baseAttributes(race), to = RaceStatTable.baseAttributes(r);
            // Example: STR 25 on a base of 8 becomes 27 on a base of 10; points above the base stay.
            for (int i = 0; i < attributes.length; i++) attributes[i] += to[i] - from[i];
            race = r;
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            if (race != null) t.putString("race", race.name());
            t.putIntArray("attributes", attributes);
            t.putInt("tpSpent", tpSpent);
            t.putIntArray("invested", invested);
            return t;
        }

        void load(CompoundTag t) {
            race = null;
            // An unknown race name reads as no race.
            for (Race r : Race.values()) if (r.name().equals(t.getString("race"))) race = r;
            int[] a = t.getIntArray("attributes");
            for (int i = 0; i < attributes.length; i++) attributes[i] = i < a.length ? a[i] : 0;
            tpSpent = t.getInt("tpSpent");
            int[] inv = t.getIntArray("invested");
            for (int i = 0; i < invested.length; i++) invested[i] = i < inv.length ? inv[i] : 0;
        }
    }

    private final RaceStats raceStats = new RaceStats();
    private final PlayerSkills skills = new PlayerSkills();
    private final PlayerSkillTree skillTree = new PlayerSkillTree();
    private final PlayerStateFlags flags = new PlayerStateFlags();
    private final PlayerTechniques techniques = new PlayerTechniques();
    /** Ids de los estados (skills de interruptor) encendidos. */
    private final Set<String> toggles = new LinkedHashSet<>();
    /** Maestros que ya conoció. */
    private final Set<String> metMasters = new LinkedHashSet<>();
    /** Maestría (0..100) por técnica con nombre. */
    private final Map<String, Float> techniqueMastery = new LinkedHashMap<>();

    private boolean raceChosen;
    private boolean styleChosen;
    @Nullable private Style style;
    /** Entre la reencarnación y la elección de estilo. */
    private boolean reincarnating;
    private int tp;
    private int alignment;
    private int body, energy, stamina;
    private int powerPercent = 100;
    /** Multiplica el poder liberable (1 = neutro). */
    private double statMultiplier = 1.0;
    private double arcosianPp, ueCharge, uiHeat;
    private boolean beastFury, divine, legendary, immortal, godKiAudience, ssj4Ritual, reachedSuperOozaru;
    private boolean tail = true;
    /** Cargando ki; solo de presentación: viaja al cliente con el sync, no se guarda. */
    private boolean chargingKi;

    public static PlayerStatsAttachment get(Player p) { return p.getData(ZenkaiDataAttachments.PLAYER_STATS.get()); }

    public RaceStats raceStats() { return raceStats; }
    public PlayerSkills skills() { return skills; }
    public PlayerSkillTree skillTree() {
        // Lo derivado sigue a las skills, la raza y el catálogo de formas: se reconcilia al leerlo si algo cambió.
        Race race = raceChosen ? getRace() : null;
        if (!skills.levels().equals(treeLevels) || race != treeRace || FormDef.raw() != treeForms) {
            treeLevels = Map.copyOf(skills.levels());
            treeRace = race;
            treeForms = FormDef.raw();
            SkillTreeMigration.refresh(this);
        }
        return skillTree;
    }
    /** Con qué se derivó el árbol por última vez. */
    private Map<String, Integer> treeLevels;
    private Race treeRace;
    private Object treeForms;
    public PlayerTechniques techniques() { return techniques; }
    public PlayerStateFlags flags() { return flags; }
    public boolean isFlyEnabled() { return flags.isFlyEnabled(); }
    /** El conjunto vivo de interruptores encendidos; se guarda y viaja con {@link PlayerLifeCycle#sync}. */
    public Set<String> toggles() { return toggles; }

    // ── raza, estilo y atributos ─────────────────────────────────────────────────

    @Nullable public Race getRace() { return raceStats.getRace(); }
    public void setRace(@Nullable Race race) { raceStats.setRace(race); }

    public boolean isRaceChosen() { return raceChosen; }
    public void setRaceChosen(boolean v) { raceChosen = v; }

    public boolean isStyleChosen() { return styleChosen; }

    /** Fija el estilo y lo da por elegido. */
    public void setStyle(Style s) {
        style = s;
        styleChosen = true;
    }

    public boolean isReincarnating() { return reincarnating; }
    public void setReincarnating(boolean v) { reincarnating = v; }

    /** Cada atributo vuelve a la base de la raza más lo invertido. */
    public void applyRaceBaseAttributes() {
        int[] base = RaceStatTable.baseAttributes(getRace());
        for (ZenkaiAttributes a : ZenkaiAttributes.values())
            raceStats.attributes[a.ordinal()] = base[a.ordinal()] + raceStats.investedIn(a);
    }

    public int getAttribute(ZenkaiAttributes a) { return raceStats.attributes[a.ordinal()]; }
    public void setAttribute(ZenkaiAttributes a, int v) { raceStats.attributes[a.ordinal()] = v; }

    /** Poder que el jugador puede liberar: sus atributos en conjunto. */
    public long getReleasablePowerLevel() {
        long sum = 0;
        for (int v : raceStats.attributes) sum += Math.max(0, v);
        return Math.round(sum * PL_PER_POINT * statMultiplier);
    }

    public void setStatMultiplier(double m) { statMultiplier = m; }

    /** Poder que muestra ahora: el liberable al % de poder actual. */
    public long getPowerLevel() { return Math.round(getReleasablePowerLevel() * powerFraction()); }
    /** El poder que se lee desde fuera: baja con el cuerpo que le queda. */
    public long getApparentPowerLevel() {
        return Math.round(getPowerLevel() * Math.max(0.0, Math.min(1.0, (double) body / Math.max(1, getBodyMax()))));
    }

    // ── TP, alineamiento y MIND ──────────────────────────────────────────────────

    public int getTP() { return tp; }
    public void addTP(int n) { tp += n; }

    /** Sube {@code points} puntos de un atributo pagando su coste en TP ({@link TpCurve}); false si no alcanza. */
    public boolean spendTP(ZenkaiAttributes a, int points) {
        int cost = TpCurve.cost(raceStats.investedIn(a), points);
        if (points <= 0 || cost > tp) return false;
        tp -= cost;
        raceStats.tpSpent += cost;
        raceStats.invested[a.ordinal()] += points;
        raceStats.attributes[a.ordinal()] += points;
        return true;
    }

    public int getAlignment() { return alignment; }
    /** Entre -100 y 100. */
    public void setAlignment(int v) { alignment = Math.max(-100, Math.min(100, v)); }

    public Set<String> getMetMasters() { return Collections.unmodifiableSet(metMasters); }
    public void markMasterMet(String master) { metMasters.add(master); }
    public boolean hasMetMaster(String master) { return metMasters.contains(master); }

    public float getTechniqueMastery(String technique) { return techniqueMastery.getOrDefault(technique, 0F); }
    /** Suma maestría a una técnica, dentro de 0..100. */
    public void addTechniqueMastery(String technique, float units) {
        techniqueMastery.put(technique, Math.max(0F, Math.min(100F, getTechniqueMastery(technique) + units)));
    }
    /** Al reencarnar: la maestría de cada técnica de {@code old}, escalada por {@code factor}. */
    public void carryOverTechniqueMastery(PlayerStatsAttachment old, float factor) {
        old.techniqueMastery.forEach((k, v) -> techniqueMastery.put(k, v * factor));
    }

    public int mindFree() { return MindBudget.free(this); }
    public int mindUsed() { return MindBudget.used(this); }

    /** Vuelve a derivar la capa derivada del árbol desde las skills. */
    public void refreshSkillTree() { SkillTreeMigration.refresh(this); }

    // ── barras ───────────────────────────────────────────────────────────────────

    public int getBodyMax() { return Math.max(0, getAttribute(ZenkaiAttributes.CONSTITUTION) * BODY_PER_CON); }
    public int getBody() { return body; }
    public void setBody(int v) { body = Math.max(0, Math.min(getBodyMax(), v)); }
    @Override public void addBody(int delta) { setBody(body + delta); }
    @Override public void consumeStamina(int n) { stamina = Math.max(0, Math.min(getStaminaMax(), stamina - n)); }
    /** La vida vanilla sigue la fracción de cuerpo; nunca baja de 1 (el derribo lo lleva el cuerpo). */
    @Override public void mirrorToVanilla(net.minecraft.world.entity.LivingEntity le) {
        if (getBodyMax() > 0) le.setHealth(Math.max(1f, le.getMaxHealth() * body / (float) getBodyMax()));
    }

    // ── stats de combate (sinergias de StatSynergy) al % de poder liberado ──
    @Override public double computeMeleeFinal() {
        return StatSynergy.melee(getAttribute(ZenkaiAttributes.STRENGTH), getAttribute(ZenkaiAttributes.WILLPOWER), 1.0) * powerPercent / 100.0;
    }
    @Override public double computeDefenseFinal() {
        return StatSynergy.defense(getAttribute(ZenkaiAttributes.DEXTERITY), getAttribute(ZenkaiAttributes.CONSTITUTION), 1.0) * powerPercent / 100.0;
    }
    @Override public double computeKiPoolFinal() { return getEnergyMax(); }
    @Override public double computeConFinal() { return getAttribute(ZenkaiAttributes.CONSTITUTION) * powerPercent / 100.0; }
    /** Con raza elegida las fórmulas leen estas stats. */
    @Override public boolean isCombatActive() { return raceChosen; }

    public int getEnergyMax() {
        return (int) Math.max(0, Math.round(StatSynergy.kiPool(getAttribute(ZenkaiAttributes.SPIRIT), KI_PER_SPI)));
    }
    public int getEnergy() { return energy; }
    public void consumeEnergy(int n) { energy = Math.max(0, energy - Math.max(0, n)); }
    /** Suma (o resta) ki, entre 0 y el máximo. */
    public void addEnergy(int n) { energy = Math.max(0, Math.min(getEnergyMax(), energy + n)); }
    /** El ki como reserva (máximo) y como lo que queda; {@link #addKi} redondea a la barra. */
    public double getKiPool() { return getEnergyMax(); }
    public double getKiCurrent() { return energy; }
    public void addKi(double n) { addEnergy((int) Math.round(n)); }

    public int getStaminaMax() { return Math.max(0, getAttribute(ZenkaiAttributes.DEXTERITY) * STAMINA_PER_DEX); }
    public int getStamina() { return stamina; }
    public void addStamina(int n) { stamina = Math.max(0, Math.min(getStaminaMax(), stamina + n)); }

    /** Barras llenas, como al renacer. */
    public void refillOnRespawn() {
        body = getBodyMax();
        energy = getEnergyMax();
        stamina = getStaminaMax();
    }

    // ── poder y medidores ────────────────────────────────────────────────────────

    public int getPowerPercent() { return powerPercent; }

    /** Fija el % de poder entre 0 y {@code max}; true si cambió. */
    public boolean setPowerPercent(int pct, double max) {
        int v = (int) Math.max(0, Math.min(Math.floor(max), pct));
        if (v == powerPercent) return false;
        powerPercent = v;
        return true;
    }

    public double getArcosianPp() { return arcosianPp; }
    public void setArcosianPp(double v) { arcosianPp = v; }

    public double getUeCharge() { return ueCharge; }
    public double getUiHeat() { return uiHeat; }
    public void setUeCharge(double v) { ueCharge = v; }
    public void setUiHeat(double v) { uiHeat = v; }

    public void setChargingKi(boolean v) { chargingKi = v; }
    public boolean isChargingKi() { return chargingKi; }

    /** El % de poder como fracción (100 % = 1.0). */
    public double powerFraction() { return powerPercent / 100.0; }

    /** Poder de ki final: voluntad y espíritu escalados por el % de poder. */
    public double computeKiPowerFinal() {
        return StatSynergy.kiPower(getAttribute(ZenkaiAttributes.WILLPOWER), getAttribute(ZenkaiAttributes.SPIRIT), 1.0)
                * powerFraction();
    }

    // ── banderas de progreso ─────────────────────────────────────────────────────

    public boolean hasBeastFury() { return beastFury; }
    public void setBeastFury(boolean v) { beastFury = v; }
    public boolean hasTail() { return tail; }
    public boolean isDivine() { return divine; }
    public void setDivine(boolean v) { divine = v; }
    public boolean isLegendary() { return legendary; }
    public void setLegendary(boolean v) { legendary = v; }
    public boolean isImmortal() { return immortal; }
    public void setImmortal(boolean v) { immortal = v; }
    public boolean hasGodKiAudience() { return godKiAudience; }
    public void setGodKiAudience(boolean v) { godKiAudience = v; }
    public boolean hasSsj4Ritual() { return ssj4Ritual; }
    public void setHasSsj4Ritual(boolean v) { ssj4Ritual = v; }
    public boolean hasReachedSuperOozaru() { return reachedSuperOozaru; }
    public void setReachedSuperOozaru(boolean v) { reachedSuperOozaru = v; }
    public boolean isInOtherworld() { return flags.isInOtherworld(); }
    public void setInOtherworld(boolean v) { flags.setInOtherworld(v); }

    // ── guardado ─────────────────────────────────────────────────────────────────

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.put("raceStats", raceStats.save());
        t.put("skills", skills.save());
        // El árbol reconciliado con las skills (el campo puede ir por detrás): lo que recibe el cliente.
        t.put("skillTree", skillTree().save());
        t.put("flags", flags.save());
        t.put("techniques", techniques.save());
        ListTag on = new ListTag();
        for (String id : toggles) on.add(StringTag.valueOf(id));
        t.put("toggles", on);
        ListTag met = new ListTag();
        for (String m : metMasters) met.add(StringTag.valueOf(m));
        t.put("metMasters", met);
        CompoundTag tm = new CompoundTag();
        techniqueMastery.forEach(tm::putFloat);
        t.put("techniqueMastery", tm);
        t.putBoolean("raceChosen", raceChosen);
        t.putBoolean("styleChosen", styleChosen);
        if (style != null) t.putString("style", style.name());
        t.putBoolean("reincarnating", reincarnating);
        t.putInt("tp", tp);
        t.putInt("alignment", alignment);
        t.putInt("body", body);
        t.putInt("energy", energy);
        t.putInt("stamina", stamina);
        t.putInt("powerPercent", powerPercent);
        t.putDouble("statMultiplier", statMultiplier);
        t.putDouble("arcosianPp", arcosianPp);
        t.putDouble("ueCharge", ueCharge);
        t.putDouble("uiHeat", uiHeat);
        t.putBoolean("beastFury", beastFury);
        t.putBoolean("tail", tail);
        t.putBoolean("divine", divine);
        t.putBoolean("legendary", legendary);
        t.putBoolean("immortal", immortal);
        t.putBoolean("godKiAudience", godKiAudience);
        t.putBoolean("ssj4Ritual", ssj4Ritual);
        t.putBoolean("reachedSuperOozaru", reachedSuperOozaru);
        t.putBoolean("inOtherworld", flags.isInOtherworld());
        return t;
    }

    public void load(CompoundTag t) {
        raceStats.load(t.getCompound("raceStats"));
        skills.load(t.getCompound("skills"));
        skillTree.load(t.getCompound("skillTree"));
        flags.load(t.getCompound("flags"));
        techniques.load(t.getCompound("techniques"));
        toggles.clear();
        ListTag on = t.getList("toggles", Tag.TAG_STRING);
        for (int i = 0; i < on.size(); i++) toggles.add(on.getString(i));
        metMasters.clear();
        ListTag met = t.getList("metMasters", Tag.TAG_STRING);
        for (int i = 0; i < met.size(); i++) metMasters.add(met.getString(i));
        techniqueMastery.clear();
        CompoundTag tm = t.getCompound("techniqueMastery");
        for (String k : tm.getAllKeys()) techniqueMastery.put(k, tm.getFloat(k));
        raceChosen = t.getBoolean("raceChosen");
        styleChosen = t.getBoolean("styleChosen");
        style = null;
        for (Style s : Style.values()) if (s.name().equals(t.getString("style"))) style = s;
        reincarnating = t.getBoolean("reincarnating");
        tp = t.getInt("tp");
        alignment = t.getInt("alignment");
        body = t.getInt("body");
        energy = t.getInt("energy");
        stamina = t.getInt("stamina");
        // A save without the key keeps full power.
        powerPercent = t.contains("powerPercent") ? t.getInt("powerPercent") : 100;
        statMultiplier = t.contains("statMultiplier") ? t.getDouble("statMultiplier") : 1.0;
        arcosianPp = t.getDouble("arcosianPp");
        ueCharge = t.getDouble("ueCharge");
        uiHeat = t.getDouble("uiHeat");
        beastFury = t.getBoolean("beastFury");
        tail = !t.contains("tail") || t.getBoolean("tail");
        divine = t.getBoolean("divine");
        legendary = t.getBoolean("legendary");
        immortal = t.getBoolean("immortal");
        godKiAudience = t.getBoolean("godKiAudience");
        ssj4Ritual = t.getBoolean("ssj4Ritual");
        reachedSuperOozaru = t.getBoolean("reachedSuperOozaru");
        flags.setInOtherworld(t.getBoolean("inOtherworld"));
        chargingKi = t.getBoolean("chargingKi");
    }
}

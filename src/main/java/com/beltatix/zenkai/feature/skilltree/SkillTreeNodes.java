package com.beltatix.zenkai.feature.skilltree;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.FormRegistry;
import com.beltatix.zenkai.feature.forms.LegendaryForms;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.DivineForms;
import com.beltatix.zenkai.feature.skills.EndgamePaths;
import com.beltatix.zenkai.feature.skills.FormDrivenSkills;
import com.beltatix.zenkai.feature.skills.SkillDef;
import com.beltatix.zenkai.feature.skills.SuperForms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the player-facing skill tree into a flat, queryable list of nodes.
 *
 * <p>Node kinds:</p>
 * <ul>
 *   <li>{@link Kind#FORM} — a transformation.</li>
 *   <li>{@link Kind#LEVELED} — one node per doctrine skill (Super Forms / God Ki /
 *       Arcosian / Ultra Instinct / Ultra Ego / Potential Unlock / Namekian Giant).</li>
 *   <li>{@link Kind#PASSIVE}/{@link Kind#ROOT} — the race passive and the tree root.</li>
 * </ul>
 */
public final class SkillTreeNodes {
    private SkillTreeNodes() {
    }

    public static final ResourceLocation ROOT = SkillTreeMigration.node("root");

    public enum Kind {ROOT, FORM, LEVELED, PASSIVE}

    public record Node(ResourceLocation id, Kind kind, @Nullable ResourceLocation parent,
                       @Nullable ResourceLocation form, @Nullable String skill) {
    }

    public enum State {OWNED, AVAILABLE, NEED_TP, NEED_MIND, NEED_MASTER, NEED_REQS, LOCKED, CONDITION}

    public record Eval(State state, @Nullable String skill, int targetLevel, int cost, int mindDelta,
                       int level, int maxLevel) {
        public boolean purchasable() {
            return state == State.AVAILABLE;
        }

        /** True when the purchase targets the tree node itself rather than a skill. */
        public boolean ownNode() {
            // Offers from info() carry target 0, so status-only rows never count as node
            // purchases.
            return skill == null && targetLevel > 0;
        }
    }

    public record ReqLine(Component text, boolean met) {
    }

    private static final Set<String> TREE_SKILLS = Set.of(
            "super_forms", "god_ki", "arcosian_power",
            "ultra_instinct", "ultra_ego", "potential_unlock", "namek_giant");

    public static boolean isTreeSkill(String skillId) {
        return skillId != null && TREE_SKILLS.contains(skillId);
    }

    /** Passive node id for a race. */
    public static ResourceLocation passiveNode(Race race) {
        // Locale.ROOT keeps the id independent of the default locale. For example, Race.ARCOSIAN
        // maps to node "race_arcosian".
        return SkillTreeMigration.node("race_" + race.name().toLowerCase(Locale.ROOT));
    }

    /** A player's race-passive level: ≥1 once the race is chosen, 0 otherwise. */
    public static int passiveLevel(PlayerStatsAttachment att) {
        if (att == null || !att.isRaceChosen() || att.getRace() == null) return 0;
        // A chosen race always reads at least level 1, even before any level is stored on the
        // tree.
        return Math.max(1, att.skillTree().level(passiveNode(att.getRace())));
    }

    // ── tree build ───────────────────────────────────────────────────────────────

    public static List<Node> build(Race race) {
        Map<ResourceLocation, Node> out = new LinkedHashMap<>();
        if (race == null) return List.of();
        out.put(ROOT, new Node(ROOT, Kind.ROOT, null, FormIds.BASE, null));

        // Race passive node.
        ResourceLocation passive = passiveNode(race);
        if (SkillTreeData.get(passive) != null)
            put(out, new Node(passive, Kind.PASSIVE, ROOT, null, null));

        if (race == Race.ARCOSIAN && SkillDef.get("arcosian_power") != null)
            put(out, new Node(SkillTreeMigration.NODE_ARCOSIAN_POWER, Kind.LEVELED, ROOT, null, "arcosian_power"));
        if (race == Race.NAMEKIAN && SkillDef.get("namek_giant") != null)
            put(out, new Node(SkillTreeMigration.NODE_NAMEK_GIANT, Kind.LEVELED, ROOT, null, "namek_giant"));

        // Form forest from the catalog. Universal paths are added by their doctrines below.
        Deque<ResourceLocation> queue = new ArrayDeque<>();
        // The walk is seeded only with parentless forms. A form is drawn only if its whole
        // ancestor chain is reachable from such a seed through FormRegistry.childrenOf.
        for (FormDef d : FormDef.all())
            if (d.parent() == null && d.allows(race) && !isUniversal(d)) queue.add(d.id());
        Set<ResourceLocation> seen = new HashSet<>();
        boolean godKiPlaced = false;
        while (!queue.isEmpty()) {
            ResourceLocation id = queue.poll();
            // A form can be queued more than once, as a seed and again as some form's child. The
            // seen set draws it only once and stops cycles.
            if (!seen.add(id)) continue;
            FormDef d = FormDef.get(id);
            // Skipped forms do not queue their children, so nothing below a form the race may not
            // use, or below a universal form, is drawn by this walk.
            if (d == null || !d.allows(race) || isUniversal(d)) continue;
            ResourceLocation drawParent = d.parent() == null ? ROOT : d.parent();
            // SSJ4 is drawn under Super Oozaru when the race has that form.
            if (FormIds.SSJ4.equals(id) && FormDef.get(FormIds.SUPER_OOZARU) != null
                    && FormDef.get(FormIds.SUPER_OOZARU).allows(race))
                drawParent = FormIds.SUPER_OOZARU;
            // Godly Ki is one doctrine node: divine forms whose parent is not divine
            // hang directly under it.
            var pd = FormDef.get(d.parent());
            if (d.divineTier() && (pd == null || !pd.divineTier())) {
                // The God Ki node is created once, under the draw parent of the first divine root
                // the walk reaches. Every later divine root hangs under that same node, whatever
                // its own catalog parent is.
                if (!godKiPlaced) {
                    put(out, new Node(SkillTreeMigration.NODE_GOD_KI, Kind.LEVELED, drawParent, null, "god_ki"));
                    godKiPlaced = true;
                }
                drawParent = SkillTreeMigration.NODE_GOD_KI;
            }
            // Hidden legendary nodes are not drawn, but their children are still walked.
            if (!LegendaryForms.hiddenNode(id))
                put(out, new Node(id, Kind.FORM, drawParent, id, null));
            for (ResourceLocation child : FormRegistry.childrenOf(id)) queue.add(child);
        }

        // Defensive floor: guarantee the node even if no god card resolves.
        if (!godKiPlaced && SkillDef.get("god_ki") != null) {
            List<ResourceLocation> chain = SuperForms.chain(race);
            ResourceLocation last = chain.isEmpty() ? ROOT : chain.get(chain.size() - 1);
            put(out, new Node(SkillTreeMigration.NODE_GOD_KI, Kind.LEVELED, last, null, "god_ki"));
        }
        // Ultra Instinct and Ultra Ego hang under God Ki when it was placed, otherwise under ROOT.
        ResourceLocation godKi = out.containsKey(SkillTreeMigration.NODE_GOD_KI) ? SkillTreeMigration.NODE_GOD_KI : ROOT;

        // Doctrines: node first, then the form path it claims when the race may use it.
        addDoctrine(out, race, SkillTreeMigration.NODE_POTENTIAL_UNLOCK, "potential_unlock",
                FormIds.POTENTIAL_UNLOCK, true, ROOT);
        addDoctrine(out, race, SkillTreeMigration.NODE_ULTRA_INSTINCT, "ultra_instinct",
                FormIds.ULTRA_INSTINCT_SIGN, false, godKi);
        addDoctrine(out, race, SkillTreeMigration.NODE_ULTRA_EGO, "ultra_ego", FormIds.ULTRA_EGO, false, godKi);
        return new ArrayList<>(out.values());
    }

    private static void addDoctrine(Map<ResourceLocation, Node> out, Race race, ResourceLocation nodeId,
                                    String skill, ResourceLocation firstForm, boolean skipForm, ResourceLocation parent) {
        if (SkillDef.get(skill) == null) return;
        // The doctrine node is placed even when the race may not use its first form. In that case
        // only the node is drawn.
        put(out, new Node(nodeId, Kind.LEVELED, parent, null, skill));
        FormDef first = FormDef.get(firstForm);
        if (first == null || !first.allows(race)) return;
        // Walk the doctrine's form path; with skipForm the first form itself is not
        // drawn and its children hang directly under the doctrine node.
        Deque<ResourceLocation[]> queue = new ArrayDeque<>();
        if (skipForm)
            for (ResourceLocation c : FormRegistry.childrenOf(firstForm))
                queue.add(new ResourceLocation[]{c, nodeId});
        else
            queue.add(new ResourceLocation[]{firstForm, nodeId});
        Set<ResourceLocation> seen = new HashSet<>();
        while (!queue.isEmpty()) {
            ResourceLocation[] e = queue.poll();
            if (!seen.add(e[0])) continue;
            FormDef d = FormDef.get(e[0]);
            if (d == null || !d.allows(race)) continue;
            // Each path form is drawn under the entry that queued it, either the doctrine node or
            // its form parent.
            put(out, new Node(e[0], Kind.FORM, e[1], e[0], null));
            for (ResourceLocation c : FormRegistry.childrenOf(e[0])) queue.add(new ResourceLocation[]{c, e[0]});
        }
    }

    private static void put(Map<ResourceLocation, Node> out, Node n) {
        // The first placement of an id wins. Forms already placed by the catalog walk keep that
        // parent when a doctrine path reaches them later, and doctrine paths cannot move them.
        out.putIfAbsent(n.id(), n);
    }

    /** Endgame paths and Potential Unlock are placed by their doctrines, not by the
     *  generic form walk. */
    private static boolean isUniversal(FormDef d) {
        return d.endgamePath() || FormIds.POTENTIAL_UNLOCK.equals(d.id());
    }

    @Nullable
    public static Node find(Race race, ResourceLocation id) {
        // This builds the whole tree again on every call. It returns null when the id is not in
        // this race's tree.
        for (Node n : build(race))
            if (n.id().equals(id)) return n;
        return null;
    }

    /** True for nodes the tree keeps invisible until revealed. */
    public static boolean secret(Node n) {
        SkillTreeData d = SkillTreeData.get(n.id());
        return d != null && d.secret();
    }

    // ── state evaluation ─────────────────────────────────────────────────────────

    /**
     * Divine forms other than the player's resolved choice, and forms under them,
     * are hidden. Secret nodes stay invisible until their {@link SkillTreeData#reveal}
     * requirements all pass, or the player already owns the node.
     */
    public static boolean revealed(Player p, Node n) {
        if (n.kind() == Kind.FORM && n.form() != null) {
            FormDef fd = FormDef.get(n.form());
            // Divine forms that are not the player's resolved choice stay hidden.
            if (fd != null && fd.divineTier() && !fd.endgamePath()
                    && !n.form().equals(DivineForms.resolveForPlayer(p, n.form())))
                return false;
        }
        // Children of an unresolved divine form stay hidden as well.
        if (n.kind() == Kind.FORM && n.form() != null) {
            FormDef fd = FormDef.get(n.form());
            FormDef pd = fd == null || fd.parent() == null ? null : FormDef.get(fd.parent());
            // Only the direct parent is checked. Deeper descendants of an unresolved divine form
            // are not hidden by this rule.
            if (pd != null && pd.divineTier() && !pd.endgamePath() && !fd.parent().equals(DivineForms.resolveForPlayer(p, fd.parent())))
                return false;
        }
        var d = SkillTreeData.get(n.id());
        if (d == null || !d.secret()) return true;
        if (PlayerStatsAttachment.get(p).skillTree().owns(n.id())) return true;
        // An empty reveal list keeps a secret node hidden for good unless the player already owns
        // it; it does not count as "all requirements pass".
        if (d.reveal().isEmpty()) return false;
        for (SkillTreeRequirement r : d.reveal()) if (!r.test(p)) return false;
        return true;
    }

    public static boolean owned(Player p, Node n) {
        // ROOT and PASSIVE always read owned. Passive levels are handled in evaluate, not here.
        if (n.kind() == Kind.ROOT) return true;
        if (n.kind() == Kind.PASSIVE) return true;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        // A direct tree purchase counts before any form-specific rule, so a bought node stays
        // owned.
        if (att.skillTree().owns(n.id())) return true;
        // Oozaru is always owned; Super Oozaru follows SuperForms readiness.
        if (FormIds.OOZARU.equals(n.form())) return true;
        if (FormIds.SUPER_OOZARU.equals(n.form())) return SuperForms.readyForSuperOozaru(p);
        if (n.kind() == Kind.FORM) {
            FormDef d = FormDef.get(n.form());
            if (d == null) return false;
            // Divine-tier nodes: owned means owning that divine depth.
            if (d.divineTier() && !d.endgamePath())
                return DivineForms.ownsDepth(p, att.getRace(), d.id());
            // Addon branches are only owned through the tree node itself.
            if (FormRegistry.isAddonBranch(d)) return false;
            // Forms on the purchase track are only owned through the tree node itself.
            if (SkillTreeMigration.ownedByPurchase(att.skills(), att.getRace(), d) != null) return false;
            // Other forms are owned when SuperForms unlocks them.
            return SuperForms.unlocked(p, n.form());
        }
        return false;
    }

    /** Evaluates a node's state and purchase offer for the player. */
    public static Eval evaluate(Player p, Node n) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        Race race = att.getRace();

        // The root is owned and never revealed-checked.
        if (n.kind() == Kind.ROOT) return info(State.OWNED, 1, 1);
        // Anything not yet revealed reads LOCKED.
        if (!revealed(p, n)) return info(State.LOCKED, 0, 1);

        SkillTreeData data = SkillTreeData.get(n.id());

        if (n.kind() == Kind.PASSIVE) {
            int level = passiveLevel(att), max = data == null ? 1 : data.maxLevel();
            if (level >= max) return info(State.OWNED, level, max);
            // Passive nodes are only built when tree data exists, so data is set for any node from
            // build.
            if (!requirementsMet(p, data)) return info(State.NEED_REQS, level, max);
            // The passive is raised directly on the tree node, not through a skill.
            return purchaseOwn(att, data, level, level + 1, max);
        }

        if (n.kind() == Kind.LEVELED) {
            SkillDef def = SkillDef.get(n.skill());
            if (def == null) return info(State.LOCKED, 0, 0);
            int level = att.skills().level(def.id()), max;
            // God Ki is a single milestone node, never bought here.
            if ("god_ki".equals(def.id()))
                return info(level > 0 ? State.OWNED : State.CONDITION, Math.min(level, 1), 1);
            max = FormDrivenSkills.maxLevel(def, race);
            // A max of 0 does not read OWNED. It falls through to purchase, where target 1 > 0
            // yields LOCKED.
            if (max > 0 && level >= max) return info(State.OWNED, level, max);
            if (n.parent() != null && !ownedParent(p, race, n.parent()))
                return info(State.LOCKED, level, max);
            if (!requirementsMet(p, data)) return info(State.NEED_REQS, level, max);
            return purchase(p, att, def, level, level + 1, max);
        }

        // Form node: ownership is checked before any purchase is offered.
        FormDef d = FormDef.get(n.form());
        if (d == null) return info(State.LOCKED, 0, 1);
        // Ownership is checked first, so an owned divine or addon form never shows a parent, God
        // Ki or requirement state.
        if (owned(p, n)) return info(State.OWNED, 1, 1);
        // Divine forms need their parent and the God Ki doctrine before they can be bought.
        if (d.divineTier() && !d.endgamePath()) {
            if (d.parent() != null && !ownedParent(p, race, d.parent()))
                return info(State.LOCKED, 0, 1);
            // Divine forms also need God Ki level 1 or more, even when the parent is owned.
            if (att.skills().level("god_ki") <= 0) return info(State.LOCKED, 0, 1);
            if (data != null && !data.purchasableWithTp()) return info(State.CONDITION, 0, 1);
            if (!requirementsMet(p, data)) return info(State.NEED_REQS, 0, 1);
            return purchaseForm(att, d.tpCost());
        }
        // Addon branches are bought directly with TP once their parent and the
        // node's requirements are met.
        if (FormRegistry.isAddonBranch(d)) {
            if (d.parent() != null && !ownedParent(p, race, d.parent()))
                return info(State.LOCKED, 0, 1);
            if (data != null && !data.purchasableWithTp()) return info(State.CONDITION, 0, 1);
            if (!requirementsMet(p, data)) return info(State.NEED_REQS, 0, 1);
            return purchaseForm(att, d.tpCost());
        }
        Boolean byPurchase = SkillTreeMigration.ownedByPurchase(att.skills(), race, d);
        if (byPurchase != null && !d.endgamePath()) {
            // A purchased form is only buyable once its direct parent is owned.
            if (d.parent() != null && !ownedParent(p, race, d.parent()))
                return info(State.LOCKED, 0, 1);
            if (data != null && !data.purchasableWithTp()) return info(State.CONDITION, 0, 1);
            // The offer is one past the form's depth. For example, a form at depth 2 gives target
            // 3, offered only while the Super Forms level is exactly 2. A depth of 0 or less gives
            // a target of 1 or less, which reads LOCKED.
            int target = SuperForms.depthOf(race, d.id()) + 1;
            SkillDef def = SkillDef.get("super_forms");
            if (def == null || target <= 1) return info(State.LOCKED, 0, 1);
            // Buying depth raises the Super Forms doctrine directly.
            int level = att.skills().level("super_forms");
            // Only the next depth, exactly one above the current level, is offered.
            if (level != target - 1) return info(State.LOCKED, 0, 1);
            if (!requirementsMet(p, data)) return info(State.NEED_REQS, 0, 1);
            Eval e = purchase(p, att, def, level, target, FormDrivenSkills.maxLevel(def, race));
            // Surface as a form row (level 0 of 1).
            return new Eval(e.state(), e.skill(), e.targetLevel(), e.cost(), e.mindDelta(), 0, 1);
        }
        // Any other unowned form can only be gained by condition.
        return info(State.CONDITION, 0, 1);
    }

    private static Eval purchase(Player p, PlayerStatsAttachment att, SkillDef def, int level, int target, int max) {
        if (target > max) return info(State.LOCKED, level, max);
        int cost = FormDrivenSkills.tpCostForLevel(def, att.getRace(), target);
        // Only the extra mind this step needs is charged. For example, a requirement of 6 at the
        // current level and 10 at the target gives a delta of 4.
        int mindDelta = def.mindReqFor(target) - def.mindReqFor(level);
        State s;
        // The checks run in a fixed order. A master requirement on a first level wins over every
        // other state, even an unpriced level. Mind is checked before TP.
        if (level <= 0 && def.hasMaster())
            s = State.NEED_MASTER;
        else if (cost == Integer.MAX_VALUE)
            s = State.LOCKED;
        else if (att.mindFree() < mindDelta)
            s = State.NEED_MIND;
        else if (att.getTP() < cost)
            s = State.NEED_TP;
        else
            s = State.AVAILABLE;
        return new Eval(s, def.id(), target, cost, mindDelta, level, max);
    }

    /** Direct TP purchase of a declared tree node — same deltas as {@link #purchase}
     *  but priced by the node's own data instead of a skill. */
    private static Eval purchaseOwn(PlayerStatsAttachment att, SkillTreeData data, int level, int target, int max) {
        int cost = data.tpCostFor(target);
        // A negative cost marks a level the node data does not sell.
        if (cost < 0) return info(State.LOCKED, level, max);
        int mindDelta = data.mindReqFor(target) - data.mindReqFor(level);
        State s = att.mindFree() < mindDelta ? State.NEED_MIND
                : att.getTP() < cost ? State.NEED_TP : State.AVAILABLE;
        return new Eval(s, null, target, cost, mindDelta, level, max);
    }

    private static Eval purchaseForm(PlayerStatsAttachment att, int cost) {
        State s = att.getTP() < cost ? State.NEED_TP : State.AVAILABLE;
        return new Eval(s, null, 1, cost, 0, 0, 1);
    }

    private static Eval info(State s, int level, int max) {
        return new Eval(s, null, 0, 0, 0, level, max);
    }

    private static boolean requirementsMet(Player p, @Nullable SkillTreeData data) {
        if (data == null) return true;
        for (SkillTreeRequirement r : data.requirements()) if (!r.test(p)) return false;
        return true;
    }

    /** Whether all of the node's own tree requirements pass for the player. */
    public static boolean requirementsMet(Player p, ResourceLocation node) {
        return requirementsMet(p, SkillTreeData.get(node));
    }

    private static boolean ownedParent(Player p, Race race, ResourceLocation parent) {
        // ROOT and BASE are owned by every player.
        if (ROOT.equals(parent) || FormIds.BASE.equals(parent)) return true;
        Node pn = find(race, parent);
        if (pn != null) return owned(p, pn);
        // Parents not drawn as nodes fall back to the SuperForms unlock check.
        return SuperForms.unlocked(p, parent);
    }

    public static List<ReqLine> requirementLines(Player p, Node n) {
        List<ReqLine> out = new ArrayList<>();
        if (n.kind() == Kind.ROOT) return out;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        Race race = att.getRace();
        FormDef d = n.form() == null ? null : FormDef.get(n.form());
        // Form nodes use the catalog parent, not the drawn parent. For divine roots that means
        // their form parent, not the God Ki node.
        ResourceLocation parent = d != null ? d.parent() : n.parent();

        if (parent != null && !ROOT.equals(parent) && !FormIds.BASE.equals(parent)) {
            // Only non-form nodes drawn under God Ki reach this line, since form nodes take their
            // catalog parent.
            if (SkillTreeMigration.NODE_GOD_KI.equals(parent))
                out.add(new ReqLine(Component.translatable("skill_tree.zenkai.req.god_ki"),
                        att.skills().level("god_ki") > 0));
            else
                out.add(new ReqLine(Component.translatable("skill_tree.zenkai.req.node",
                                SkillTreeData.displayName(parent)),
                        ownedParent(p, race, parent)));
        }
        // Legendary exclusivity surfaces as an unmet line.
        if (d != null && SuperForms.legendaryBlocked(p, d.id()))
            out.add(new ReqLine(Component.translatable("skill_tree.zenkai.req.legendary_blocked"), false));
        // Divine forms require God Ki.
        if (d != null && d.divineTier() && !d.endgamePath())
            out.add(new ReqLine(Component.translatable("skill_tree.zenkai.req.god_ki"),
                    att.skills().level("god_ki") > 0));
        // Endgame gates: the doctrine skill level, and Beast Fury for the Beast form.
        if (d != null && d.endgamePath()) {
            int lvl = doctrineLevelFor(d.id());
            // No skill line is shown when the endgame form has no positive level gate.
            if (lvl > 0) {
                // Ultra Ego is checked against its own doctrine. Every other endgame form is
                // checked against Ultra Instinct.
                String skill = FormIds.ULTRA_EGO.equals(d.id()) ? "ultra_ego" : "ultra_instinct";
                out.add(new ReqLine(Component.translatable("skill_tree.zenkai.req.skill",
                                Component.translatable("skill.zenkai." + skill), lvl),
                        att.skills().level(skill) >= lvl));
            }
            if (FormIds.BEAST.equals(d.id()))
                out.add(new ReqLine(Component.translatable("skill_tree.zenkai.req.flag.beast_fury"),
                        att.hasBeastFury()));
        }
        SkillTreeData data = SkillTreeData.get(n.id());
        if (data != null)
            for (SkillTreeRequirement r : data.requirements())
                out.add(new ReqLine(r.describe(), r.test(p)));
        return out;
    }

    // ── divine forms ─────────────────────────────────────────────────────────────
    private static boolean hasDivineForms(Race race) {
        for (FormDef d : FormDef.all())
            if (d.divineTier() && d.allows(race) && !d.endgamePath()) return true;
        return false;
    }

    @Nullable
    public static ResourceLocation firstDivineForm(Race race) {
        if (!hasDivineForms(race)) return null;
        for (FormDef d : FormDef.all())
            if (d.divineTier() && !d.endgamePath() && d.allows(race)
                    && DivineForms.depthOf(race, d.id()) == 1) return d.id();
        return null;
    }

    /** Required doctrine level for an endgame form: 5 for Ultra Ego, otherwise
     *  {@link EndgamePaths#requiredUiLevel}. */
    public static int doctrineLevelFor(ResourceLocation form) {
        if (FormIds.ULTRA_EGO.equals(form)) return 5;
        return EndgamePaths.requiredUiLevel(form);
    }
}

package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.skilltree.SkillTreeData;

/** Presupuesto de MIND: el atributo MIND menos lo que ocupan skills y nodos comprados del árbol. */
public final class MindBudget {

    private MindBudget() {}

    /** MIND total: el valor del atributo. */
    public static int total(PlayerStatsAttachment att) {
        return att.getAttribute(ZenkaiAttributes.MIND);
    }

    /** MIND ocupada por las skills y por los nodos del árbol comprados directamente. */
    public static int used(PlayerStatsAttachment att) {
        int sum = att.skills().mindUsed();
        for (var e : att.skillTree().ownedNodes().entrySet()) {
            SkillTreeData d = SkillTreeData.get(e.getKey());
            if (d != null) sum += d.mindReqFor(e.getValue());
        }
        return sum;
    }

    /** MIND libre; negativa si se gastó de más. */
    public static int free(PlayerStatsAttachment att) {
        return total(att) - used(att);
    }
}

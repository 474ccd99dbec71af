package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.technique.clash.ClashRules;

import java.util.Random;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * El minijuego de Clash ({@link ClashRules}) es matemática pura: sin mundo, sin
 * jugadores ni entidades. Cada test fija una garantía de las reglas y repasa los
 * bordes donde el diseño exige un comportamiento concreto.
 *
 * <p>Usa la plantilla estructural <code>zenkai:empty</code> porque {@code GameTest}
 * la exige: su contenido es irrelevante, no se coloca ni se mueve nada.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class ClashRulesGameTests {

    /**
     * Only holds static test methods; the framework finds them through the annotations, so no
     * instance is needed.
     */
    private ClashRulesGameTests() {}

    /** Clash normal: 100 ticks, periodo de 18 ticks, velocidad media. */
    private static final ClashRules.Params P = new ClashRules.Params(100, 18, 1);

    // ---- Parámetros ----------------------------------------------------------------------

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void paramsAreClamped(GameTestHelper helper) {
        // Each field is clamped on its own: duration -5 becomes 1, period 0 becomes 2, speed 9
        // becomes 2, and the later case sends speed -3 to 0.
        ClashRules.Params bad = new ClashRules.Params(-5, 0, 9);
        helper.assertTrue(bad.duration() == 1, "duration mínima 1, salió " + bad.duration());
        helper.assertTrue(bad.period() == 2, "el periodo no puede bajar de 2 ticks, salió " + bad.period());
        helper.assertTrue(bad.speed() == 2, "una velocidad por encima de 2 se recorta a la rápida, salió " + bad.speed());

        helper.assertTrue(new ClashRules.Params(10, 5, -3).speed() == 0, "una velocidad negativa se recorta a la lenta");
        helper.succeed();
    }

    /**
     * La velocidad del minijuego es la misma todo el rato: {@link ClashRules#stage}
     * devuelve la {@code speed} elegida al empezar en cualquier tick, con periodo 30
     * en {@code speed} 0, 18 en 1 y 10 en 2.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void speedIsTheSameForTheWholeClash(GameTestHelper helper) {
        ClashRules.Params[] speeds = {
            new ClashRules.Params(100, 30, 0),
            new ClashRules.Params(100, 18, 1),
            new ClashRules.Params(100, 10, 2)
        };
        for (ClashRules.Params p : speeds) {
            // Stepping by 5 from 0 covers t=0 through t=100 inclusive, so both ends of the clash
            // are checked.
            for (int t = 0; t <= p.duration(); t += 5) {
                helper.assertTrue(ClashRules.stage(t, p) == p.speed(),
                    "la velocidad " + p.speed() + " cambió a " + ClashRules.stage(t, p) + " en t=" + t);
            }
        }
        helper.succeed();
    }

    // ---- Cursor --------------------------------------------------------------------------

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void cursorStaysInRangeAndIsContinuous(GameTestHelper helper) {
        ClashRules.Params[] speeds = {
            new ClashRules.Params(100, 30, 0),
            new ClashRules.Params(100, 18, 1),
            new ClashRules.Params(100, 10, 2)
        };
        for (ClashRules.Params p : speeds) {
            // El cursor recorre como mucho 2000 puntos cada `period` ticks: el paso
            // permitido entre muestras se calcula con el periodo de cada velocidad.
            double maxStep = 2000.0 / p.period() * 0.1 + 1e-6;
            // Muestreo cada 0.1 ticks de principio a fin: ni se sale del rango ni salta
            // de golpe entre muestras, comprobado contra varios desfases.
            for (double seed : new double[]{0.0, 0.25, 0.5, 0.93}) {
                double prev = ClashRules.cursor(0.0, seed, p);
                for (int i = 1; i <= 1000; i++) {
                    // Time is computed as i * 0.1 rather than accumulated, so rounding does not
                    // drift; i = 1000 lands on t = 100, the duration.
                    double t = i * 0.1;
                    double c = ClashRules.cursor(t, seed, p);
                    helper.assertTrue(c >= 0.0 && c <= 1000.0, "cursor fuera de 0..1000: " + c + " (t=" + t + ", seed=" + seed + ")");
                    // The cursor covers 0 to 1000 and back, 2000 points, per period, so each
                    // 0.1-tick sample may move at most 2000 / period * 0.1: about 6.7 points at
                    // period 30, 11.1 at 18 and 20 at 10.
                    helper.assertTrue(Math.abs(c - prev) <= maxStep,
                        "salto de " + Math.abs(c - prev) + " puntos entre t=" + (t - 0.1) + " y t=" + t
                            + " (periodo " + p.period() + ", seed=" + seed + ")");
                    prev = c;
                }
            }
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void cursorShapeAndSeed(GameTestHelper helper) {
        ClashRules.Params[] speeds = {
            new ClashRules.Params(100, 30, 0),
            new ClashRules.Params(100, 18, 1),
            new ClashRules.Params(100, 10, 2)
        };
        for (ClashRules.Params p : speeds) {
            // Forma en triángulo: en t=0 arranca en 0, a media vuelta (period/2) llega al
            // máximo, a periodo completo vuelve a 0.
            near(helper, 0.0, ClashRules.cursor(0.0, 0.0, p), 1e-9, "arranca en 0 con seed 0");
            // Dividing by 2.0 keeps the half period a double; t = period / 2 is the peak of the
            // triangle.
            near(helper, 1000.0, ClashRules.cursor(p.period() / 2.0, 0.0, p), 1e-6,
                "a medio barrido llega al máximo (periodo " + p.period() + ")");
            near(helper, 0.0, ClashRules.cursor(p.period(), 0.0, p), 1e-6,
                "tras un barrido completo vuelve a 0 (periodo " + p.period() + ")");
            // Con seed 0.5 la misma forma queda desfasada media vuelta: t=0 arranca en el máximo.
            near(helper, 1000.0, ClashRules.cursor(0.0, 0.5, p), 1e-9, "la seed 0.5 desfasa media vuelta: arranca en el máximo");
        }

        // Más rápido, más vueltas en el mismo plazo.
        helper.assertTrue(ClashRules.phase(100.0, speeds[2]) > ClashRules.phase(100.0, speeds[0]),
            "la velocidad rápida debe dar más vueltas que la lenta en el mismo plazo");
        helper.succeed();
    }

    // ---- No pulsar -----------------------------------------------------------------------

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void noPressIsAttenuatedCursorAtDeadline(GameTestHelper helper) {
        double seed = 0.3;
        // The expected values are the cursor at the deadline times the penalty, checked at
        // penalties 0, 0.5 and 1 with the same seed.
        double atEnd = ClashRules.cursor(P.duration(), seed, P);
        near(helper, atEnd * 0.5, ClashRules.noPressValue(seed, P, 0.5), 1e-9, "penalización 0.5");
        near(helper, 0.0, ClashRules.noPressValue(seed, P, 0.0), 1e-9, "penalización 0 no puntúa nada");
        near(helper, atEnd, ClashRules.noPressValue(seed, P, 1.0), 1e-9, "penalización 1 deja el cursor tal cual");
        helper.succeed();
    }

    // ---- Bonus de potencia ---------------------------------------------------------------

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void statBonusIsCapped(GameTestHelper helper) {
        // These values fit a bonus of (rel - 1) * cap clamped to plus or minus cap: rel 1.5 gives
        // 50, 2.0 gives 100, 0.5 gives -50. A NaN relative power and a cap of zero or below both
        // give 0.
        near(helper, 0.0, ClashRules.statBonus(1.0, 100.0), 1e-9, "potencias iguales: sin bonus");
        near(helper, 50.0, ClashRules.statBonus(1.5, 100.0), 1e-9, "50 % más de potencia: media escala");
        near(helper, 100.0, ClashRules.statBonus(2.0, 100.0), 1e-9, "el doble de potencia llega al tope");
        near(helper, 100.0, ClashRules.statBonus(50.0, 100.0), 1e-9, "una potencia enorme no pasa del tope");
        near(helper, -100.0, ClashRules.statBonus(0.0, 100.0), 1e-9, "sin potencia, el tope en negativo");
        near(helper, -50.0, ClashRules.statBonus(0.5, 100.0), 1e-9, "la mitad de potencia, media escala negativa");
        near(helper, 0.0, ClashRules.statBonus(Double.NaN, 100.0), 1e-9, "NaN no puede colar un bonus");
        near(helper, 0.0, ClashRules.statBonus(3.0, 0.0), 1e-9, "tope 0 desactiva el bonus");
        near(helper, 0.0, ClashRules.statBonus(3.0, -5.0), 1e-9, "un tope negativo también lo desactiva");

        // El score suma cursor y bonus: 600 + 40.
        near(helper, 640.0, ClashRules.score(600.0, 1.4, 100.0), 1e-9, "score = cursor + bonus");
        helper.succeed();
    }

    // ---- Multiplicador por inferioridad numérica -----------------------------------------

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void outnumberedMultiplierMatchesDesign(GameTestHelper helper) {
        // Every expected value fits 1 + (b - 1) * (big - small) / small for the smaller side: 1 vs
        // 3 gives 1 + 0.6 * 2 = 2.2, and 2 vs 3 gives 1 + 0.6 * 0.5 = 1.3. The larger or equal
        // side gets 1, and so does an empty side.
        double b = 1.6;
        near(helper, 1.0, ClashRules.outnumberedMultiplier(1, 1, b), 1e-9, "1 contra 1: sin compensación");
        near(helper, 1.6, ClashRules.outnumberedMultiplier(1, 2, b), 1e-9, "2 contra 1: el solo x1,6");
        near(helper, 2.2, ClashRules.outnumberedMultiplier(1, 3, b), 1e-9, "3 contra 1: el solo x2,2");
        near(helper, 1.3, ClashRules.outnumberedMultiplier(2, 3, b), 1e-9, "3 contra 2: cada uno x1,3");
        near(helper, 1.0, ClashRules.outnumberedMultiplier(2, 1, b), 1e-9, "el equipo grande nunca recibe nada");
        near(helper, 1.0, ClashRules.outnumberedMultiplier(3, 3, b), 1e-9, "3 contra 3: igualados");
        near(helper, 1.0, ClashRules.outnumberedMultiplier(1, 3, 1.0), 1e-9, "bonus 1 desactiva la compensación");
        near(helper, 1.0, ClashRules.outnumberedMultiplier(0, 3, b), 1e-9, "un equipo vacío no divide por cero");

        // El equipo pequeño, todos al máximo (1000) y multiplicados, sigue por debajo
        // del techo del grande.
        for (int big = 2; big <= 3; big++) {
            for (int small = 1; small < big; small++) {
                // small * 1000 is the smaller team's ceiling with every cursor at 1000. The cases
                // work out as 1 vs 2: 1600 < 2000, 1 vs 3: 2200 < 3000, and 2 vs 3: 2600 < 3000,
                // so compensation never lets the outnumbered side reach the bigger side's ceiling.
                double maxSmall = small * 1000 * ClashRules.outnumberedMultiplier(small, big, b);
                helper.assertTrue(maxSmall < big * 1000,
                    small + " contra " + big + ": el máximo del pequeño (" + maxSmall + ") no debe igualar al del grande");
            }
        }
        helper.succeed();
    }

    // ---- Score de equipo -----------------------------------------------------------------

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void teamScoreOfOneIsTheOldScore(GameTestHelper helper) {
        // Un equipo de uno debe dar lo mismo que el score individual.
        for (double cursor : new double[]{0.0, 333.0, 960.0, 1000.0}) {
            for (double rel : new double[]{0.5, 1.0, 1.4, 3.0}) {
                // A one-member team with multiplier 1.0 must equal the individual score for every
                // cursor and power, including rel 3.0, which sits past the cap.
                near(helper, ClashRules.score(cursor, rel, 100.0),
                    ClashRules.teamScore(new double[]{cursor}, 1.0, rel, 100.0), 1e-9,
                    "equipo de uno (cursor " + cursor + ", potencia " + rel + ")");
            }
        }

        // Con dos miembros: suma de cursores más el bonus de equipo.
        near(helper, 1650.0, ClashRules.teamScore(new double[]{900.0, 700.0}, 1.0, 1.5, 100.0), 1e-9, "dos miembros: suma + bonus de equipo");
        // El multiplicador escala los cursores del equipo, no el bonus.
        near(helper, 1390.0, ClashRules.teamScore(new double[]{900.0}, 1.6, 0.5, 100.0), 1e-9, "el multiplicador no afecta al bonus de potencia");
        // The two-member cases work out as 900 + 700 + 50 = 1650 and 900 * 1.6 - 50 = 1390; the
        // -50 from rel 0.5 is not scaled.
        helper.succeed();
    }

    // ---- Comparación ---------------------------------------------------------------------

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void compareUsesTieMargin(GameTestHelper helper) {
        helper.assertTrue(ClashRules.compare(500.0, 505.0, 10.0) == ClashRules.Outcome.TIE, "5 puntos de diferencia es empate");
        helper.assertTrue(ClashRules.compare(500.0, 490.1, 10.0) == ClashRules.Outcome.TIE, "9.9 puntos sigue siendo empate");
        // The margin is exclusive: a gap of 9.9 is a tie, but a gap of exactly 10 already decides
        // the winner.
        helper.assertTrue(ClashRules.compare(500.0, 490.0, 10.0) == ClashRules.Outcome.A_WINS, "10 puntos ya no es empate");
        helper.assertTrue(ClashRules.compare(400.0, 800.0, 10.0) == ClashRules.Outcome.B_WINS, "gana B");
        helper.assertTrue(ClashRules.compare(800.0, 400.0, 10.0) == ClashRules.Outcome.A_WINS, "gana A");
        helper.succeed();
    }

    // ---- Mob ---------------------------------------------------------------------------

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void mobPressTickRespectsBoundsAndSkill(GameTestHelper helper) {
        // Presses must land within [20% of duration, duration], which is [20, 100] with P; the
        // cast truncates.
        int lo = (int) (P.duration() * 0.2);
        double seed = 0.37;
        // A fixed seed makes the 400 draws, and so the averages, reproducible.
        Random rng = new Random(12345L);

        double sumLow = 0, sumHigh = 0;
        int n = 400;
        for (int i = 0; i < n; i++) {
            // Both skills draw from the same generator, interleaved, so each iteration takes one
            // low-skill and one high-skill press.
            int tLow = ClashRules.mobPressTick(rng, seed, 0.0, P);
            int tHigh = ClashRules.mobPressTick(rng, seed, 1.0, P);
            helper.assertTrue(tLow >= lo && tLow <= P.duration(), "pulsación de skill 0 fuera de [" + lo + ", " + P.duration() + "]: " + tLow);
            helper.assertTrue(tHigh >= lo && tHigh <= P.duration(), "pulsación de skill 1 fuera de [" + lo + ", " + P.duration() + "]: " + tHigh);
            sumLow += ClashRules.cursor(tLow, seed, P);
            sumHigh += ClashRules.cursor(tHigh, seed, P);
        }
        double avgLow = sumLow / n, avgHigh = sumHigh / n;
        // Skill ordering is checked on averages rather than per press, and requires a gap of more
        // than 100 points.
        helper.assertTrue(avgHigh > avgLow + 100.0,
            "un mob hábil (skill 1) debería puntuar bastante más que uno torpe: media " + avgHigh + " contra " + avgLow);
        // Un mob diestro ronda el pico del cursor: 800 deja margen.
        helper.assertTrue(avgHigh > 800.0, "con nueve muestras la media del cursor debería rondar el pico, salió " + avgHigh);
        helper.succeed();
    }

    /**
     * The tolerance is absolute, so eps is in the same units as the compared value.
     */
    private static void near(GameTestHelper h, double expected, double actual, double eps, String what) {
        h.assertTrue(Math.abs(expected - actual) <= eps, what + ": se esperaba " + expected + " y salió " + actual);
    }
}

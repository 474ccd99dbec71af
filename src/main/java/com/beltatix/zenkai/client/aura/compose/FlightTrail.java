package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.client.aura.AuraTrailRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Estela de vuelo como cinta 3D orientada a la cámara a lo largo del camino
 * del cuerpo, en tres capas de ancho/alfa decrecientes (exterior, medio,
 * núcleo), con dentado por segmento y vaivén en la cola.
 */
final class FlightTrail {

	/**
	 * Must stay at least the largest points value AuraTrailSpec allows, which is 24.
	 */
	static final int CAP = 24;
	private static final double MIN_STEP = 0.15; // sample by distance, not frame rate
	/**
	 * Speed is in blocks per second.
	 */
	private static final float MIN_SPEED = 3.6f;

	private final double[] px = new double[CAP], py = new double[CAP], pz = new double[CAP];
	private final float[] jag = new float[CAP]; // per-point dent magnitude in [0, 1]
	/**
	 * The seed starts at 0, so the dent sequence is the same for every new trail object.
	 */
	private int count, seed;

	private double lastX, lastY, lastZ;
	private boolean hasLast;
	private float speed;
	private double headX, headY, headZ;
	private float halfW, alpha, coreW;
	private final float[] outer = new float[3], mid = new float[3], core = new float[3];
	private AuraTrailSpec spec = AuraTrailSpec.FLAME; // refreshed every update()

	boolean alive() { return count > 0; }

	void update(AuraFrame f, AuraTrailSpec spec) {
		this.spec = spec;
		Vec3 head = AuraTrailRenderer.bodyFeet(f.player, new Vec3(f.x, f.y, f.z));
		headX = head.x; headY = head.y; headZ = head.z;

		// Speed needs a previous sample and a usable dt. Otherwise the last speed is kept, and on
		// the first frame it is 0.
		if (hasLast && f.dt > 1e-4f) {
			double dx = headX - lastX, dy = headY - lastY, dz = headZ - lastZ;
			speed = (float) (Math.sqrt(dx * dx + dy * dy + dz * dz) / f.dt);
		}
		lastX = headX; lastY = headY; lastZ = headZ;
		hasLast = true;

		// First person draws a trail only while it is visible, so fpOpacity 0 stops growth and the
		// trail unwinds.
		boolean growing = f.active && f.dynamics.flying
				&& speed > MIN_SPEED
				&& (!f.selfFirstPerson || f.fpOpacity > 0f);
		if (growing) {
			// A point is added when the list is empty or the head is at least MIN_STEP from the
			// newest stored point.
			if (count == 0 || dist(0, headX, headY, headZ) >= MIN_STEP) push();
		} else if (count > 0) {
			count--; // not flying: the trail unwinds one point a frame
		}
		// Keep the trail within the spec's point limit.
		while (count > spec.points()) count--;

		// lerp(0.5, 1, p) = 1 + 0.5 × (p − 1), e.g. powerScale 2 gives 1.5.
		float ps = Mth.lerp(0.5f, 1f, f.powerScale) * f.bodyScale; // damped power scaling
		this.halfW = spec.width() * 0.5f * ps;
		this.alpha = spec.alpha() * Mth.clamp(f.growth, 0f, 1f) * f.fpOpacity;

		// Palette from the frame; the core is lifted toward white.
		copy(f.outer, outer);
		if (spec.deep()) {
			// Deep mode: the middle band is the inner color darkened.
			for (int i = 0; i < 3; i++) mid[i] = f.inner[i] * 0.55f;
		} else {
			copy(f.inner, mid);
		}
		// For core 0.85 the lift is 0.25 + 0.2975 = 0.5475, which moves the core color that far
		// toward white.
		float lift = 0.25f + 0.35f * spec.core();
		for (int i = 0; i < 3; i++) {
			core[i] = Mth.lerp(lift, f.twoTone ? f.inner[i] : f.hot[i], 1f);
		}
		// Core width runs from 0.18 to 0.30 as core goes from 0 to 1.
		coreW = 0.18f + 0.12f * spec.core();
	}

	private double dist(int i, double x, double y, double z) {
		double dx = px[i] - x, dy = py[i] - y, dz = pz[i] - z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	private void push() {
		// When full, the shift stops at CAP − 1, so the oldest point falls off the end.
		int n = Math.min(count, CAP - 1);
		System.arraycopy(px, 0, px, 1, n);
		System.arraycopy(py, 0, py, 1, n);
		System.arraycopy(pz, 0, pz, 1, n);
		System.arraycopy(jag, 0, jag, 1, n);
		px[0] = headX; py[0] = headY; pz[0] = headZ;
		// Int overflow wraps, which this LCG relies on. Bits 16 to 30 give jag[0] in [0, 1].
		seed = seed * 1103515245 + 12345; // deterministic LCG jitter
		jag[0] = ((seed >>> 16) & 0x7fff) / 32767f;
		count = Math.min(count + 1, CAP);
	}

	private static void copy(float[] from, float[] to) {
		to[0] = from[0]; to[1] = from[1]; to[2] = from[2];
	}

	/** Queues the ribbon draw relative to the camera. */
	void submit(AuraFrame f, PoseStack pose) {
		// A ribbon needs at least two stored points.
		if (count < 2) return;
		// Frame values are captured now. The point arrays are read from the fields when the queued
		// draw runs.
		final double camX = f.camX, camY = f.camY, camZ = f.camZ;
		final boolean bloomOk = f.bloomAllowed;
		final float t = f.seconds;
		KiVfxFrameQueue.submitAura(pose,
				new Vec3(headX - camX, headY - camY, headZ - camZ),
				(ps, buf) -> {
					boolean bloom = KiVfxFrameQueue.bloomPass();
					// The bloom pass is skipped entirely when the frame disallows bloom. Otherwise
					// it draws at 0.6 of the alpha.
					if (bloom && !bloomOk) return;
					float bm = bloom ? 0.6f : 1f;
					VertexConsumer vc = buf.getBuffer(AuraComposeShaders.ribbons());
					Matrix4f m = ps.last().pose();
					// Width multipliers are 1, 0.62 and coreW. Alphas are 0.55, 0.8 and 1 of the
					// trail alpha. The core band is never dented.
					band(vc, m, camX, camY, camZ, t, 1f, outer, alpha * 0.55f * bm, true);
					band(vc, m, camX, camY, camZ, t, 0.62f, mid, alpha * 0.8f * bm, true);
					band(vc, m, camX, camY, camZ, t, coreW, core, alpha * bm, false);
				});
	}

	private void band(VertexConsumer vc, Matrix4f m, double camX, double camY, double camZ,
					  float t, float widthMul, float[] rgb, float a, boolean dent) {
		// Index 0 is the live head and index i maps to stored point i − 1.
		int n = count + 1; // head + stored points
		float plx = 0, ply = 0, plz = 0, prx = 0, pry = 0, prz = 0, pa = 0;
		for (int i = 0; i < n; i++) {
			double x = i == 0 ? headX : px[i - 1];
			double y = i == 0 ? headY : py[i - 1];
			double z = i == 0 ? headZ : pz[i - 1];
			// Tangent by centered difference (one-sided at the ends).
			int j = Math.min(i + 1, n - 1), k = Math.max(i - 1, 0);
			double tx = (j == 0 ? headX : px[j - 1]) - (k == 0 ? headX : px[k - 1]);
			double ty = (j == 0 ? headY : py[j - 1]) - (k == 0 ? headY : py[k - 1]);
			double tz = (j == 0 ? headZ : pz[j - 1]) - (k == 0 ? headZ : pz[k - 1]);
			// Side vector: tangent × view direction.
			float vx = (float) (x - camX), vy = (float) (y - camY), vz = (float) (z - camZ);
			float sx = (float) (ty * (-vz) - tz * (-vy));
			float sy = (float) (tz * (-vx) - tx * (-vz));
			float sz = (float) (tx * (-vy) - ty * (-vx));
			float sl = Mth.sqrt(sx * sx + sy * sy + sz * sz);
			// A zero tangent, or one parallel to the view, gives no side vector, so world up is
			// used.
			if (sl < 1e-6f) { sx = 0; sy = 1; sz = 0; sl = 1; }
			sx /= sl; sy /= sl; sz /= sl;

			// count ≥ 2 makes n ≥ 3, so n − 1 is never 0. With n = 5, u runs 1, 0.75, 0.5, 0.25,
			// 0.
			float u = 1f - (float) i / (n - 1); // 1 at the head, 0 at the tail
			// Width tapers from full at the head to 25% at the tail.
			float hw = halfW * widthMul * (0.25f + 0.75f * u);
			if (dent && i > 0) { // dents only on stored points, alternating sign
				float jj = jag[i - 1];
				// With jag 0.35 and jj 1, even points widen to ×1.35 and odd ones narrow to ×0.79.
				hw *= 1f + spec.jag() * ((i & 1) == 0 ? jj : -0.6f * jj);
			}
			float ox = 0, oy = 0, oz = 0;
			if (spec.sway() > 0f) { // sideways sway growing toward the tail
				// The sway amplitude is zero at the head and largest at the tail.
				float wv = spec.sway() * 0.15f * Mth.sin(t * 6f + i * 0.7f) * (1f - u);
				ox = sx * wv; oy = sy * wv; oz = sz * wv;
			}
			float lx = (float) (x - camX) + ox + sx * hw, ly = (float) (y - camY) + oy + sy * hw, lz = (float) (z - camZ) + oz + sz * hw;
			float rx = (float) (x - camX) + ox - sx * hw, ry = (float) (y - camY) + oy - sy * hw, rz = (float) (z - camZ) + oz - sz * hw;
			float aa = a * u;
			// The first point only seeds the previous edge, so each quad joins two consecutive
			// points.
			if (i > 0) { // quad between the previous segment and this one
				// Vertex order is previous left, previous right, current right, current left.
				vc.addVertex(m, plx, ply, plz).setColor(rgb[0], rgb[1], rgb[2], pa);
				vc.addVertex(m, prx, pry, prz).setColor(rgb[0], rgb[1], rgb[2], pa);
				vc.addVertex(m, rx, ry, rz).setColor(rgb[0], rgb[1], rgb[2], aa);
				vc.addVertex(m, lx, ly, lz).setColor(rgb[0], rgb[1], rgb[2], aa);
			}
			plx = lx; ply = ly; plz = lz; prx = rx; pry = ry; prz = rz; pa = aa;
		}
	}
}

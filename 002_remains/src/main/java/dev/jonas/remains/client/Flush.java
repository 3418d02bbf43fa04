package dev.jonas.remains.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Grows a model's cuboids apart wherever two of them have faces lying in the
 * same plane, facing the same way, with overlapping area.
 */
public final class Flush {

	/**
	 * Each flush pair of faces adds one step; an axis stops being checked once its lift reaches
	 * MOST.
	 */
	private static final float STEP = 0.02F;
	private static final float MOST = 0.1F;

	private Flush() {}

	/** @return a copy of {@code json} with the "grow" of flush parts raised,
	 * or {@code json} itself when nothing needs doing. */
	public static JsonObject apart(JsonObject json) {
		var at = new HashMap<String, Vector3f>();
		// A bone's position is its pivot plus the pivots of all its parents.
		var bones = json.get("bones");
		// Bones come either as an object keyed by name or as an array of objects carrying "name".
		if (bones.isJsonObject()) {
			for (var en : bones.getAsJsonObject().entrySet()) bone(bones.getAsJsonObject(), en.getKey(), at, null);
		} else {
			var byName = new HashMap<String, JsonObject>();
			for (var el : bones.getAsJsonArray()) byName.put(el.getAsJsonObject().get("name").getAsString(), el.getAsJsonObject());
			for (var name : byName.keySet()) bone(null, name, at, byName);
		}

		var parts = json.getAsJsonArray("parts");
		int n = parts.size();
		var rots = new Matrix3f[n];
		var moves = new Vector3f[n];
		var lo = new float[n][];
		var hi = new float[n][];
		var lift = new float[n][3];
		for (int i = 0; i < n; i++) {
			var p = parts.get(i).getAsJsonObject();
			var offset = floats(p.getAsJsonArray("offset"));
			var rot = floats(p.getAsJsonArray("rot"));
			var origin = floats(p.getAsJsonArray("origin"));
			var grow = floats(p.getAsJsonArray("grow"));
			var size = floats(p.getAsJsonArray("size"));
			// rot holds x, y, z angles, read by JOML as radians and applied in Z, Y, X order.
			rots[i] = new Matrix3f().rotationZYX(rot[2], rot[1], rot[0]);
			moves[i] = new Vector3f(offset[0], offset[1], offset[2])
				.add(at.getOrDefault(p.get("bone").getAsString(), new Vector3f()));
			// Box bounds in part space, already including the existing grow.
			lo[i] = new float[] { origin[0] - grow[0], origin[1] - grow[1], origin[2] - grow[2] };
			hi[i] = new float[] { origin[0] + size[0] + grow[0], origin[1] + size[1] + grow[1],
				origin[2] + size[2] + grow[2] };
		}

		// For every flush pair of faces, grow the later box along that face's
		// axis by one step (up to a limit); repeat until nothing is flush.
		var touched = false;
		// Limited to 24 rounds; the lift cap also ends growth.
		for (int round = 0; round < 24; round++) {
			// Rebuilt every round because lift changed the boxes.
			var nrm = new Vector3f[n][6];
			var cor = new Vector3f[n][6][];
			for (int i = 0; i < n; i++) for (int f = 0; f < 6; f++) {
				nrm[i][f] = rots[i].transform(axis(f));
				cor[i][f] = corners(rots[i], moves[i], lo[i], hi[i], lift[i], f);
			}
			boolean moved = false;
			for (int a = 0; a < n; a++) for (int b = a + 1; b < n; b++) {
				for (int fa = 0; fa < 6; fa++) for (int fb = 0; fb < 6; fb++) {
					// Only the later box b grows; lift widens both faces on that axis.
					if (lift[b][fb / 2] >= MOST) continue;
					if (!flush(nrm[a][fa], cor[a][fa], nrm[b][fb], cor[b][fb])) continue;
					lift[b][fb / 2] += STEP;
					moved = true;
				}
			}
			if (!moved) break;
			touched = true;
		}
		// Callers get the same object back when nothing was flush.
		if (!touched) return json;

		// Write the added growth into a copy of the model.
		var out = json.deepCopy();
		var outParts = out.getAsJsonArray("parts");
		for (int i = 0; i < n; i++) {
			var grow = floats(outParts.get(i).getAsJsonObject().getAsJsonArray("grow"));
			var ng = new JsonArray();
			for (int a = 0; a < 3; a++) ng.add(grow[a] + lift[i][a]);
			outParts.get(i).getAsJsonObject().add("grow", ng);
		}
		return out;
	}

	/** A bone's absolute pivot, resolved through its parents and cached in {@code at}. */
	private static Vector3f bone(JsonObject byKey, String name, Map<String, Vector3f> at,
		Map<String, JsonObject> byName) {
		var known = at.get(name);
		if (known != null) return known;
		var def = byKey != null ? byKey.getAsJsonObject(name) : byName.get(name);
		// An unknown bone counts as zero and is not cached.
		if (def == null) return new Vector3f(); // unknown bone
		var pivot = floats(def.getAsJsonArray("pivot"));
		var v = new Vector3f(pivot[0], pivot[1], pivot[2]);
		var up = def.get("parent");
		if (up != null && !up.isJsonNull()) v.add(bone(byKey, up.getAsString(), at, byName));
		at.put(name, v);
		return v;
	}

	/** Do two face-quads face the same way in the same plane with overlapping interiors? */
	private static boolean flush(Vector3f na, Vector3f[] ca, Vector3f nb, Vector3f[] cb) {
		// Requires nearly identical directions; a dot below 0.9999 is rejected.
		if (na.dot(nb) < 0.9999f) return false;
		// The planes must be within 0.001 of each other along the normal.
		if (Math.abs(na.dot(ca[0]) - nb.dot(cb[0])) > 0.001f) return false;
		// The normal's main axis; the overlap is measured along the other two.
		float ax = Math.abs(na.x), ay = Math.abs(na.y), az = Math.abs(na.z);
		int k = ax >= ay && ax >= az ? 0 : ay >= az ? 1 : 2;
		float area = 1;
		for (int c = 0; c < 3; c++) {
			if (c == k) continue;
			float amin = Float.MAX_VALUE, amax = -Float.MAX_VALUE, bmin = Float.MAX_VALUE, bmax = -Float.MAX_VALUE;
			for (int q = 0; q < 4; q++) {
				amin = Math.min(amin, ca[q].get(c)); amax = Math.max(amax, ca[q].get(c));
				bmin = Math.min(bmin, cb[q].get(c)); bmax = Math.max(bmax, cb[q].get(c));
			}
			area *= Math.max(0, Math.min(amax, bmax) - Math.max(amin, bmin));
		}
		// The overlap area must exceed 0.01: 0.2 by 0.1 passes, 0.1 by 0.1 does not.
		return area > 0.01f;
	}

	private static Vector3f axis(int f) {
		var v = new Vector3f();
		// Even f is the negative side: 0 is -x, 1 is +x, 2 is -y, and so on up to 5 for +z.
		v.setComponent(f / 2, f % 2 == 0 ? -1 : 1);
		return v;
	}

	/** The four corners of face {@code f}, transformed into model space. */
	private static Vector3f[] corners(Matrix3f rot, Vector3f move, float[] lo, float[] hi, float[] lift, int f) {
		int ax = f / 2;
		int o0 = (ax + 1) % 3, o1 = (ax + 2) % 3;
		var l = new float[] { lo[0] - lift[0], lo[1] - lift[1], lo[2] - lift[2] };
		var h = new float[] { hi[0] + lift[0], hi[1] + lift[1], hi[2] + lift[2] };
		var out = new Vector3f[4];
		int q = 0;
		for (float a0 : new float[] { l[o0], h[o0] }) for (float a1 : new float[] { l[o1], h[o1] }) {
			var v = new Vector3f();
			v.setComponent(ax, f % 2 == 0 ? l[ax] : h[ax]);
			v.setComponent(o0, a0);
			v.setComponent(o1, a1);
			out[q++] = rot.transform(v).add(move);
		}
		return out;
	}

	private static float[] floats(JsonArray a) {
		var out = new float[a.size()];
		for (int i = 0; i < out.length; i++) out[i] = a.get(i).getAsFloat();
		return out;
	}
}

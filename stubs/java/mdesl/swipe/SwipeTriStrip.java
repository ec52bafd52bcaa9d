package mdesl.swipe;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Stand-in for an unpublished libGDX swipe-trail library, written for this project from its one
 * caller. A triangle strip around a path, thickness wide at the newest point and tapering to
 * nothing at the oldest, drawn with the texture bound at the time.
 */
public class SwipeTriStrip {

	static final int MAX_VERTICES = 1000;

	public float thickness = 30f;
	public Color color = new Color(Color.WHITE);

	// x, y, u, v per vertex, two vertices per path point
	final FloatArray strip = new FloatArray();
	final Vector2 dir = new Vector2();
	ImmediateModeRenderer20 renderer;

	public void update(Array<Vector2> path) {
		strip.clear();
		int n = path.size;
		if(n < 2) return;
		for(int i = 0; i < n; i++) {
			Vector2 p = path.get(i);
			dir.set(path.get(Math.min(i + 1, n - 1))).sub(path.get(Math.max(i - 1, 0))).nor();
			float v = i / (float) (n - 1);
			float half = thickness / 2 * v;
			strip.add(p.x - dir.y * half, p.y + dir.x * half, 0, v);
			strip.add(p.x + dir.y * half, p.y - dir.x * half, 1, v);
		}
	}

	public void draw(Camera cam) {
		if(strip.size == 0) return;
		if(renderer == null) renderer = new ImmediateModeRenderer20(MAX_VERTICES, false, true, 1);
		renderer.begin(cam.combined, GL20.GL_TRIANGLE_STRIP);
		for(int i = 0; i < strip.size; i += 4) {
			renderer.color(color);
			renderer.texCoord(strip.get(i + 2), strip.get(i + 3));
			renderer.vertex(strip.get(i), strip.get(i + 1), 0);
		}
		renderer.end();
	}
}

package mdesl.swipe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.briladex.utils.Tools;

/**
 * Stand-in for an unpublished libGDX swipe-trail library, written for this project from its one
 * caller. Records the recent points of the finger being dragged, oldest first, in the game's
 * virtual coordinates (480x800 or 800x480, y up).
 */
public class SwipeHandler extends InputAdapter {

	public float minDistance, initialDistance;
	final int maxPoints;
	final Array<Vector2> points = new Array<Vector2>();
	final Vector2 down = new Vector2(), p = new Vector2();
	int pointer = -1;

	public SwipeHandler(int maxPoints) {
		this.maxPoints = maxPoints;
	}

	public Array<Vector2> path() {
		return points;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		points.clear();
		this.pointer = pointer;
		toVirtual(screenX, screenY, down);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if(pointer != this.pointer) return false;
		points.clear();
		this.pointer = -1;
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if(pointer != this.pointer) return false;
		toVirtual(screenX, screenY, p);
		if(points.size == 0) {
			// The trail starts where the finger came down, once it has moved far enough.
			if(p.dst(down) < initialDistance) return true;
			points.add(new Vector2(down));
		}
		else if(p.dst(points.peek()) < minDistance) return true;
		points.add(new Vector2(p));
		while(points.size > maxPoints) points.removeIndex(0);
		return true;
	}

	void toVirtual(int screenX, int screenY, Vector2 out) {
		out.set(screenX / Tools.Sx, (Gdx.graphics.getHeight() - screenY) / Tools.Sy);
	}
}

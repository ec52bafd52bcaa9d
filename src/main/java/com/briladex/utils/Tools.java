package com.briladex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.briladex.pet7.Main;
import com.briladex.pet7.Moy;

/**
 * Static helpers shared by every screen: screen scaling, atlas arrays, angles, byte packing for
 * the multiplayer messages (big-endian) and the loading screen of the apps.
 */
public class Tools {

	/**
	 * Screen pixels per virtual unit, set by setScaling.
	 */
	public static float Sx = 1, Sy = 1;

	static Moy loadingMoy;
	static float gearAngle;

	public static boolean arrayContainsValue(int[] arr, int v) {
		return getPositionInArray(arr, v) != -1;
	}

	public static short bytesToShort(byte[] bytes) {
		return (short) ((bytes[0] << 8) | (bytes[1] & 0xff));
	}

	public static int bytesToInt(byte[] bytes) {
		return (bytes[0] << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}

	/**
	 * The rectangle is in virtual units. Writes a PNG to the external path and returns false if
	 * anything fails.
	 */
	public static boolean captureScreen(String path, int x, int y, int w, int h, boolean flipY) {
		try {
			int pw = (int) (w * Sx), ph = (int) (h * Sy);
			byte[] pixels = ScreenUtils.getFrameBufferPixels((int) (x * Sx), (int) (y * Sy), pw, ph, flipY);
			// The framebuffer's alpha is not meaningful, so the image is made opaque.
			for (int i = 3; i < pixels.length; i += 4)
				pixels[i] = (byte) 255;
			Pixmap pixmap = new Pixmap(pw, ph, Pixmap.Format.RGBA8888);
			try {
				BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
				PixmapIO.writePNG(Gdx.files.external(path), pixmap);
			} finally {
				pixmap.dispose();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Draws the bar (filled by progress, 0 to 1), a turning gear on its shadow and the pet at 0.4
	 * size in the middle of the screen. It begins and ends m.b itself and leaves its projection at
	 * the screen of the given orientation.
	 */
	public static void drawLoadingAsyncProgress(Main m, float progress, boolean landscape) {
		Assets a = m.a;
		SpriteBatch b = m.b;
		float cx = landscape ? 400 : 240, cy = landscape ? 240 : 400;
		gearAngle += 180 * m.delta;
		b.getProjectionMatrix().setToOrtho2D(0, 0, landscape ? 800 : 480, landscape ? 480 : 800);
		b.begin();
		m.drawTexture(a.loading_shadowR, cx - 60, cy);
		m.drawTexture(a.loading_gearR, cx - 60, cy + 60, 1, -gearAngle);
		float size = loadingMoy.spine.getSize();
		loadingMoy.setSize(0.4f);
		loadingMoy.draw(cx + 60, cy, m.delta);
		loadingMoy.setSize(size);
		m.drawTexture(a.loading_bkR, cx, cy - 50);
		b.draw(a.loading_barR, cx - a.w(a.loading_barR) / 2, cy - 50 - a.h(a.loading_barR) / 2, a.w(a.loading_barR) * progress, a.h(a.loading_barR));
		b.end();
	}

	public static float dst(float x1, float y1, float x2, float y2) {
		return Vector2.dst(x1, y1, x2, y2);
	}

	/**
	 * Degrees from point 1 to point 2, counter-clockwise from +x, in [0, 360).
	 */
	public static float getAngle(float x1, float y1, float x2, float y2) {
		return ((float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1)) + 360) % 360;
	}

	public static int getPositionInArray(int[] arr, int v) {
		if (arr != null)
			for (int i = 0; i < arr.length; i++)
				if (arr[i] == v) return i;
		return -1;
	}

	public static byte[] intToBytes(int i) {
		return new byte[]{(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i};
	}

	/**
	 * Fills r[i] with the region named s + i.
	 */
	public static void loadArray(TextureAtlas atlas, TextureRegion[] r, String s) {
		for (int i = 0; i < r.length; i++)
			r[i] = atlas.findRegion(s + i);
	}

	public static void setScaling(boolean portrait) {
		Sx = Gdx.graphics.getWidth() / (portrait ? 480f : 800f);
		Sy = Gdx.graphics.getHeight() / (portrait ? 800f : 480f);
	}

	/**
	 * Remembers the pet for drawLoadingAsyncProgress and restarts the gear.
	 */
	public static void setupLoadingScreen(Moy moy) {
		loadingMoy = moy;
		gearAngle = 0;
	}

	public static byte[] shortToBytes(short s) {
		return new byte[]{(byte) (s >> 8), (byte) s};
	}

	public static byte[] toPrimitives(Array<Byte> array) {
		byte[] bytes = new byte[array.size];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = array.get(i);
		return bytes;
	}
}

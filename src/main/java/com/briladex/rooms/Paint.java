/*
 * Runs a finger-painting room on a 370x570 pixmap canvas that is shown through a texture at (55,
 * 80). update reads touch input each frame, stamps brush circles into the pixmap while the finger
 * is on the canvas, replays each finished stroke along a Catmull-Rom spline, and handles taps on
 * brushes, colors, fill, reset, share and the save/load prompt. The pixmap is the one drawing
 * surface, and each change to it is followed by texture.draw so the screen copy matches. The
 * canvas goes to an auto-save slot on pause and dispose and is read back on load and resume, while
 * brush, color and used-slot flags go to preferences.
 */
package com.briladex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;

public class Paint extends AppHandler {

	/**
	 * Slot files are named filePrep + slot + fileAppend, so slot 4 becomes "bin/img/pixmap4.cim";
	 * slots 0 to 8 hold user saves and AUTO_SAVE uses 999 so it never collides with them.
	 */
	static final String filePrep = "bin/img/pixmap";
	static final String fileAppend = ".cim";
	static final String sharePath = "meep/drawing.png";
	static final int SAVE = 0;
	static final int LOAD = 1;
	/**
	 * Circle radii in pixels passed to fillCircle, indexed by the brush field, from 0 (thickest)
	 * to 2 (thinnest).
	 */
	static final int[] BRUSH_WIDTH = { 15, 10, 5 };
	static final int AUTO_SAVE = 999;

	/**
	 * RGB components on a 0 to 255 scale; every use divides them by 255f to get the 0 to 1 range
	 * that batch and pixmap colors take.
	 */
	static final float[] RED = { 200, 55, 55 };
	static final float[] ORANGE = { 255, 153, 85 };
	static final float[] BROWN = { 114, 80, 57 };
	static final float[] YELLOW = { 255, 221, 85 };
	static final float[] GREEN = { 141, 211, 95 };
	static final float[] TURQUOISE = { 135, 222, 205 };
	static final float[] SKY = { 95, 188, 211 };
	static final float[] BLUE = { 85, 153, 255 };
	static final float[] PURPLE = { 153, 85, 255 };
	static final float[] PINK = { 255, 128, 229 };
	static final float[] ROUGE = { 222, 135, 170 };
	static final float[] BLACK = { 0, 0, 0 };
	static final float[] MINT = { 55, 200, 113 };
	static final float[] NAVY = { 55, 55, 200 };
	static final float[] INDIGO = { 90, 44, 160 };
	static final float[] TERRACOTTA = { 211, 141, 95 };
	static final float[] SLATE = { 163, 171, 184 };
	static final float[] WHITE = { 255, 255, 255 };

	/**
	 * Palette indexed by currentColor: entries 0 to 11 fill the right-hand tab column and 12 to 17
	 * the left-hand one, so its 18 entries must line up with colorRect plus colorLeftRect.
	 */
	static final float COLOR[][] = {

	RED, ORANGE, BROWN, YELLOW, GREEN, TURQUOISE, SKY, BLUE, PURPLE, PINK, ROUGE, BLACK, MINT, NAVY, INDIGO,
			TERRACOTTA, SLATE, WHITE };

	TextureAtlas atlas;
	TextureRegion backgroundR;
	TextureRegion saveR, loadR;
	TextureRegion[] brushR = new TextureRegion[3];
	TextureRegion tabR;
	TextureRegion tabActiveR;
	TextureRegion bucketColorR;
	TextureRegion paintSaveLoadR;
	TextureRegion outlineR;
	/**
	 * Per-brush rocking angle in degrees; draw turns it into a tilt of 20 * sin(angle).
	 */
	float[] brushDeg = new float[3];
	Circle exitCirc = new Circle(432, 657, 40);
	Rectangle canvas = new Rectangle(55, 80, 370, 570);
	Pixmap pixmap;
	Texture texture;
	Texture[] thumbnailT = new Texture[9];
	Circle closePromptCirc = new Circle(398, 564, 40);
	Circle brush0Circ = new Circle(64, 45, 35);
	Circle brush1Circ = new Circle(158, 45, 35);
	Circle brush2Circ = new Circle(244, 45, 35);
	Circle fillCirc = new Circle(341, 46, 35);
	Circle resetCirc = new Circle(422, 46, 35);
	/**
	 * Tap areas for the nine prompt slots, built in the constructor as a 3x3 grid where the index
	 * is row * 3 + column.
	 */
	Rectangle[] saveRect = new Rectangle[9];
	Rectangle[] toolsRect = new Rectangle[3];
	Rectangle[] colorRect = new Rectangle[12];
	Rectangle[] colorLeftRect = new Rectangle[6];
	/**
	 * Touch points of the stroke in progress, cleared when a new stroke begins and replayed
	 * through a spline when it ends.
	 */
	Array<Vector2> dataSet = new Array<Vector2>();

	ShapeRenderer debug = new ShapeRenderer();

	boolean drawing;
	int brush;
	int currentColor;
	int x, y;
	boolean isTouched, justTouched;
	int promptType;
	float delta;

	/**
	 * Prompt slide amount from 0 (hidden) to 1 (fully shown); draw, touch handling and the back
	 * key all branch on it.
	 */
	Tweenable promptTween = new Tweenable();
	/**
	 * Seconds left before share is retried after storage permission is granted; zero or less means
	 * nothing is pending.
	 */
	float shareT;
	boolean[] saveSlotUsed = new boolean[9];

	public Paint(Game game) {
		super(game);

		// Right column of color tabs: tab i sits 43 pixels below tab i-1 starting at y 560, so tab
		// 11 lands at y 87.
		for (int i = 0; i < 12; i++)
			colorRect[i] = new Rectangle(433, 560 - i * 43, 48, 42);

		for (int i = 0; i < 6; i++)
			colorLeftRect[i] = new Rectangle(0, 302 - i * 43, 48, 42);

		for (int i = 0; i < 3; i++)
			toolsRect[i] = new Rectangle(0, 564 - i * 79, 50, 77);

		// i counts slots while r and c walk rows and columns; row 0 sits at y 400 and each row 138
		// lower, matching where draw places thumbnails when the prompt is fully open.
		for (int i = 0, r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++, i++)
				saveRect[i] = new Rectangle(96 + c * 100, 400 - r * 138, 87, 133);

		loadData();
	}

	/**
	 * Animates the prompt back to 0 over a duration of 1 and frees the slot thumbnails only when
	 * the tween completes, so draw can still show them while the panel slides out.
	 */
	private void closePrompt() {
		Tween.to(promptTween, 0, 1)
		.target(0)
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int eventType, BaseTween<?> source) {
				disposePromptThumbnails();
			}
		})
		.ease(TweenEquations.easeInOutQuint)
		.start(m.tweenManager);
	}

	private void disposePromptThumbnails() {
		for (int i = 0; i < thumbnailT.length; i++)
			if (thumbnailT[i] != null)
				thumbnailT[i].dispose();
	}

	/**
	 * Draws translucent red boxes over the color, tool and slot hit areas in a fixed 480x800 view
	 * so they can be checked against the artwork.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		for (int i = 0; i < 12; i++)
			debug.rect(colorRect[i].x, colorRect[i].y, colorRect[i].width, colorRect[i].height);
		for (int i = 0; i < 6; i++)
			debug.rect(colorLeftRect[i].x, colorLeftRect[i].y, colorLeftRect[i].width, colorLeftRect[i].height);
		for (int i = 0; i < 3; i++)
			debug.rect(toolsRect[i].x, toolsRect[i].y, toolsRect[i].width, toolsRect[i].height);
		for (int i = 0; i < 9; i++)
			debug.rect(saveRect[i].x, saveRect[i].y, saveRect[i].width, saveRect[i].height);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Converts a screen touch to pixmap coordinates: x is shifted left by the canvas x, and y is
	 * flipped because pixmap row 0 is the canvas top at y 650. A touch at (100, 600) stamps at
	 * (45, 50).
	 */
	private void drawPixel(int x, int y) {
		pixmap.fillCircle((int) (x - canvas.x), (int) (800 - y - (800 - (canvas.y + canvas.height))),
				BRUSH_WIDTH[brush]);
	}

	private FileHandle getFileHandle(String path) {
		return Gdx.files.local(path);
	}

	private void loadAutoSave() {
		// A blank canvas-sized pixmap and its texture are made first so the room always has a
		// surface even without an auto-save file; a loaded image then replaces the pixmap, and the
		// same texture is redrawn from it.
		pixmap = new Pixmap(370, 570, Format.RGBA8888);
		texture = new Texture(pixmap);
		Pixmap pixmap = loadPixmap(AUTO_SAVE);
		if (pixmap != null) {
			this.pixmap.dispose();
			this.pixmap = pixmap;
			texture.draw(this.pixmap, 0, 0);
		}

	}

	/**
	 * Returns null when the slot has no file; otherwise the caller owns the returned pixmap and
	 * must dispose it.
	 */
	private Pixmap loadPixmap(int slot) {
		FileHandle file = getFileHandle(filePrep + slot + fileAppend);
		if (file.exists())
			return PixmapIO.readCIM(file);
		else
			return null;

	}

	/**
	 * Only slots flagged as used get a thumbnail; each is a texture built from the live canvas
	 * pixmap with the slot image drawn over it, and the temporary pixmap is freed right away.
	 */
	private void loadPromptThumbnails() {
		for (int i = 0; i < thumbnailT.length; i++)
			if (saveSlotUsed[i]) {
				Pixmap pixmap = loadPixmap(i);
				if (pixmap != null) {
					thumbnailT[i] = new Texture(this.pixmap);
					thumbnailT[i].draw(pixmap, 0, 0);
					pixmap.dispose();
				}
			}
	}

	private void loadTextures() {
		atlas = new TextureAtlas(Gdx.files.internal("paint/items.atlas"));
		backgroundR = atlas.findRegion("background");
		loadR = atlas.findRegion("load");
		outlineR = atlas.findRegion("outline");
		paintSaveLoadR = atlas.findRegion("paintSaveLoad");
		saveR = atlas.findRegion("save");
		tabR = atlas.findRegion("tab");
		tabActiveR = atlas.findRegion("tabActive");
		bucketColorR = atlas.findRegion("bucketColor");
		Tools.loadArray(atlas, brushR, "brush");
	}

	/**
	 * promptType is stored before the tween starts because draw reads it for the title and the
	 * slot tap handler reads it to choose between saving and loading.
	 */
	private void openPrompt(int promptType) {
		this.promptType = promptType;
		loadPromptThumbnails();
		Tween.to(promptTween, 0, 1)
		.target(1)
		.ease(TweenEquations.easeOutBack)
		.start(m.tweenManager);
	}

	private void savePixmap(int slot) {
		PixmapIO.writeCIM(getFileHandle(filePrep + slot + fileAppend), pixmap);

	}

	/**
	 * Writes the canvas as a PNG to external storage and passes that path to the communicator; if
	 * writing throws, storage permission is requested instead, and onStoragePermissionGranted
	 * schedules a retry through shareT.
	 */
	private void share() {
		try {
			PixmapIO.writePNG(Gdx.files.external(sharePath), pixmap);
			communicator.share("分享画画!", "画画", "我用“我的宠物7”画了这样一张照片", sharePath);
		} catch (GdxRuntimeException e) {
			communicator.requestPermissionStorage();
		}

	}

	@Override
	public void dispose() {
		// The auto-save is written before the pixmap is disposed, since savePixmap reads it.
		savePixmap(AUTO_SAVE);
		texture.dispose();
		pixmap.dispose();
		atlas.dispose();
		disposePromptThumbnails();
	}

	@Override
	public void draw() {
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();

		b.draw(texture, 55, 80);

		b.setColor(COLOR[currentColor][0] / 255f, COLOR[currentColor][1] / 255f, COLOR[currentColor][2] / 255f, 1);
		b.draw(bucketColorR, 318, 32);
		b.setColor(Color.WHITE);

		// x positions of the three brush icons, from left to right.
		float[] brushArr = new float[] { 45, 130, 218 };

		for (int i = 0; i < 3; i++) {
			// Each brush is drawn twice: a 20% black copy squashed to half height at y 12 as a
			// shadow, then the full icon at y 32, both rotated by 20 * sin(brushDeg).
			b.setColor(0, 0, 0, 0.2f);
			b.draw(brushR[i], brushArr[i], 12, a.w(brushR[i]) / 2, a.h(brushR[i]) / 2, a.w(brushR[i]),
					a.h(brushR[i]), 1, 0.5f, 20 * MathUtils.sinDeg(brushDeg[i]));
			b.setColor(Color.WHITE);
			b.draw(brushR[i], brushArr[i], 32, a.w(brushR[i]) / 2, a.h(brushR[i]) / 2, a.w(brushR[i]),
					a.h(brushR[i]), 1, 1, 20 * MathUtils.sinDeg(brushDeg[i]));
		}
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2,
				exitCirc.y - a.h(a.button_exitR) / 2);

		// Each tab is tinted with its palette color, and the selected one uses the active artwork.
		for (int i = 0; i < 12; i++) {
			b.setColor(COLOR[i][0] / 255f, COLOR[i][1] / 255f, COLOR[i][2] / 255f, 1);
			b.draw(i == currentColor ? tabActiveR : tabR, 440, 561 - i * 43);
		}
		for (int i = 0; i < 6; i++) {
			b.setColor(COLOR[i + 12][0] / 255f, COLOR[i + 12][1] / 255f, COLOR[i + 12][2] / 255f, 1);
			TextureRegion tab = i + 12 == currentColor ? tabActiveR : tabR;
			// The negative width mirrors the tab, so it is drawn leftward from x 40.
			b.draw(tab, 40, 303 - i * 43, -a.w(tab), a.h(tab));
		}
		b.setColor(1, 1, 1, 1);

		// The overlay darkens up to 60% and the panel slides up with the tween: at amount 1, slot
		// row 0 sits at -200 + 600 = 400, matching saveRect, while at amount 0 the whole panel is
		// below the screen.
		float amount = promptTween.getValue();
		if (amount > 0) {
			b.setColor(1, 1, 1, 0.6f * amount);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
			b.draw(paintSaveLoadR, 72, -a.h(paintSaveLoadR) + 600 * amount);
			TextureRegion titleR = promptType == SAVE ? saveR : loadR;
			b.draw(titleR, 240 - a.w(titleR) / 2, 600 * amount - 47);
			for (int r = 0, i = 0; r < 3; r++)
				for (int c = 0; c < 3; c++, i++)
					if (thumbnailT[i] != null)
						b.draw(thumbnailT[i], 96 + c * 100, -200 - r * 138 + 600 * amount, 87, 133);
					else
						b.draw(outlineR, 96 + c * 100, -200 - r * 138 + 600 * amount);
		}

		b.end();
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.m.setOrientation(true);
		g.app = this;
		loadTextures();
		loadAutoSave();
		// The pixmap was just created, so it gets the current palette color before any stroke is
		// stamped.
		pixmap.setColor(COLOR[currentColor][0] / 255f, COLOR[currentColor][1] / 255f, COLOR[currentColor][2] / 255f, 1);
	}

	/**
	 * Reads the values that saveData writes; missing keys come back as 0 or false, which gives the
	 * thickest brush, the first color and no used slots.
	 */
	public void loadData() {
		brush = prefs.getInteger("paintBrush");
		currentColor = prefs.getInteger("currentColor");

		for (int i = 0; i < 9; i++)
			saveSlotUsed[i] = prefs.getBoolean("saveSlotUsed" + i);
	}

	/**
	 * Writes the auto-save and frees the texture, the pixmap and the thumbnails; onResume rebuilds
	 * them.
	 */
	public void onPause() {
		savePixmap(AUTO_SAVE);
		pixmap.dispose();
		texture.dispose();
		disposePromptThumbnails();
	}

	public void onResume() {
		// Rebuilds only when this room is the active one, since load creates these resources
		// otherwise.
		if (g.app == this) {
			loadAutoSave();

			if (promptTween.getValue() > 0)
				loadPromptThumbnails();
			pixmap.setColor(COLOR[currentColor][0] / 255f, COLOR[currentColor][1] / 255f, COLOR[currentColor][2] / 255f,
					1);
		}

	}

	public void onStoragePermissionGranted() {
		shareT = 0.5f;
	}

	public void saveData() {
		prefs.putInteger("paintBrush", brush);
		prefs.putInteger("currentColor", currentColor);

		for (int i = 0; i < 9; i++)
			prefs.putBoolean("saveSlotUsed" + i, saveSlotUsed[i]);
	}

	@Override
	public void update(float delta) {

		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = (int) g.m.x;
		y = (int) g.m.y;

		// Counts down a pending share, which runs on the frame the timer reaches zero.
		if (shareT > 0) {
			shareT -= delta;
			if (shareT <= 0)
				share();
		}

		// Strokes are stamped only while the prompt is below 0.2, so painting stops as soon as the
		// prompt starts to open.
		if (isTouched && canvas.contains(x, y) && promptTween.getValue() < 0.2f) {
			if (!drawing) {
				drawing = true;
				dataSet.clear();
			}
			dataSet.add(new Vector2(x, y));
			drawPixel(x, y);
			texture.draw(pixmap, 0, 0);
		}

		if (!isTouched && drawing) {
			drawing = false;
			// smooth the finished stroke by redrawing it along a spline through the touch points
			if (dataSet.size <= 400 && dataSet.size >= 5) {
				// The spline is sampled three times per touch point: with 10 points, t runs 0,
				// 1/30 up to 29/30, giving 30 extra stamps. Strokes with fewer than 5 or more than
				// 400 points keep only their raw stamps.
				int increments = dataSet.size * 3;
				Vector2[] pos = new Vector2[increments];
				CatmullRomSpline<Vector2> spline = new CatmullRomSpline<Vector2>(dataSet.toArray(Vector2.class), false);
				for (int i = 0; i < pos.length; i++) {
					pos[i] = new Vector2();
					spline.valueAt(pos[i], (float) i / increments);
					drawPixel(MathUtils.round(pos[i].x), MathUtils.floor((int) pos[i].y));
				}
				texture.draw(pixmap, 0, 0);
			}
		}

		// The selected brush's angle climbs 150 degrees per second and wraps back by 180, so its
		// tilt 20 * sin(angle) rocks between 0 and 20 degrees; other brushes fall back at 300
		// degrees per second and stop at 0.
		for (int i = 0; i < 3; i++) {
			if (brush == i) {
				brushDeg[i] += 150 * delta;
				if (brushDeg[i] > 180)
					brushDeg[i] -= 180;
			} else if (brushDeg[i] > 0) {
				brushDeg[i] -= 300 * delta;
				if (brushDeg[i] < 0)
					brushDeg[i] = 0;
			}
		}

		// Setting g.backInputT to 0.5 keeps this branch closed until that value is below zero
		// again; while the prompt is showing, back closes it instead of leaving the room.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			if (promptTween.getValue() > 0)
				closePrompt();
			else
				leave();
		}

		// Everything below reacts only on the first frame of a touch.
		if (!justTouched)
			return;

		// While the prompt is showing, taps go only to the close button and the slots, and the
		// method returns so the tools and palette underneath ignore them.
		if (promptTween.getValue() > 0) {
			if (closePromptCirc.contains(x, y))
				closePrompt();
			for (int i = 0; i < 9; i++) {
				if (saveRect[i].contains(x, y)) {
					if (promptType == SAVE) {
						savePixmap(i);
						saveSlotUsed[i] = true;
						communicator.showToast("Saved drawing!", false);
					} else {
						// A loaded image replaces the canvas pixmap, so the current color has to
						// be set again on the new pixmap.
						Pixmap pixmap = loadPixmap(i);
						if (pixmap != null) {
							this.pixmap.dispose();
							this.pixmap = pixmap;
							texture.draw(this.pixmap, 0, 0);
							this.pixmap.setColor(COLOR[currentColor][0] / 255f, COLOR[currentColor][1] / 255f,
									COLOR[currentColor][2] / 255f, 1);
						}
					}
					closePrompt();
					return;
				}
			}
			return;
		}

		if (exitCirc.contains(x, y)) {
			leave();
		} else if (brush0Circ.contains(x, y)) {
			brush = 0;
		} else if (brush1Circ.contains(x, y)) {
			brush = 1;
		} else if (brush2Circ.contains(x, y)) {
			brush = 2;
		} else if (fillCirc.contains(x, y)) {
			g.playSound(a.paint_bucketS, 1f);
			// Bucket fill covers the whole canvas with the current color.
			pixmap.fill();
			texture.draw(pixmap, 0, 0);
		} else if (resetCirc.contains(x, y)) {
			g.playSound(a.paint_trashS, 1f);
			// Reset paints the canvas white and then restores the brush color, because the pixmap
			// keeps whatever draw color was set last.
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			texture.draw(pixmap, 0, 0);
			pixmap.setColor(COLOR[currentColor][0] / 255f, COLOR[currentColor][1] / 255f, COLOR[currentColor][2] / 255f,
					1);
		}

		else if (toolsRect[0].contains(x, y)) {
			openPrompt(SAVE);
		} else if (toolsRect[1].contains(x, y)) {
			openPrompt(LOAD);
		} else if (toolsRect[2].contains(x, y)) {
			share();
		}

		// Color taps are checked after the tool chain, and the matched index also becomes the
		// pixmap's draw color.
		for (int i = 0; i < 12; i++) {
			if (colorRect[i].contains(x, y)) {
				currentColor = i;
				pixmap.setColor(COLOR[currentColor][0] / 255f, COLOR[currentColor][1] / 255f, COLOR[currentColor][2]
						/ 255f, 1);
				break;
			}
		}
		for (int i = 0; i < 6; i++) {
			if (colorLeftRect[i].contains(x, y)) {
				// Left tabs map to palette entries 12 to 17, so left tab 2 selects entry 14.
				i += 12;
				currentColor = i;
				pixmap.setColor(COLOR[currentColor][0] / 255f, COLOR[currentColor][1] / 255f, COLOR[currentColor][2]
						/ 255f, 1);
				return;
			}
		}

	}

}

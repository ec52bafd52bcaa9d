/*
 * Runs a Box2D block-stacking sandbox on a fixed 800 by 480 screen whose left 100-pixel column is
 * the block menu and whose rest is the play area. A tap on a menu slot creates a Block that
 * follows the finger through a mouse joint on the sensor body uiBody; on release over the play
 * area the block gets its own dynamic body and takes uiBody's velocity. A tap on an existing
 * dynamic body drags it with the same joint, and a pan with nothing held moves the camera. update
 * reads input, unprojects the touch into mouse, steps the world and then handles selection,
 * release and buttons in that order, while draw renders a world pass and then a screen pass.
 */
package com.briladex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.handlers.CamHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;

public class Blocks extends AppHandler {

	/**
	 * Keeps a shape index, its size in world units, its texture and the palette captured at
	 * creation; body stays null until createBody runs.
	 */
	class Block {

		/**
		 * Indexed by the shape constants: the first five shapes are 6 by 6, then the horizontal
		 * and vertical beams 12 by 3 and 18 by 4.5.
		 */
		final float[] HEIGHT = {6f, 6f, 6f, 6f, 6f, 3f, 12f, 4.5f, 18f};
		final float[] WIDTH  = {6f, 6f, 6f, 6f, 6f, 12f, 3f, 18f, 4.5f};

		int shape;
		float width;
		float height;
		TextureRegion text;
		/**
		 * Holds the palette reference active when the block was made, so later palette picks leave
		 * existing blocks' colours unchanged.
		 */
		float[][] color;
		boolean polygonShape;

		Body body;

		Block(float x, float y, int shape) {
			this.shape = shape;
			this.width = WIDTH[shape];
			this.height = HEIGHT[shape];
			// The palette is compared by reference, so only BROWN_CLRS selects the wood textures.
			this.text = activeColor == BROWN_CLRS ? blockShapeWoodR[shape]
					: blockShapeR[shape];
			this.color = activeColor;
			// Triangles and the blunt shape use a custom polygon whose origin is its bottom-left
			// corner rather than its centre.
			this.polygonShape = shape == Blocks.TRIANGLE_L
					|| shape == Blocks.TRIANGLE_R
					|| shape == Blocks.BLUNT;
		}

		/**
		 * Rotates around the bottom-left corner, which matches the polygon body's origin; the 1.01
		 * scale draws the image 1% larger than w by h.
		 */
		private void drawPolyTexture(TextureRegion texture, float x, float y, float w, float h, float rotation) {
			b.draw(texture, x, y, 0f, 0f, w, h, 1.01f, 1.01f, rotation);
		}

		/**
		 * Vertices are local, with (0,0) at the bottom-left; returns null for shapes other than
		 * the two triangles and the blunt one.
		 */
		private float[] getVertices() {
			float[] verts = null;
			switch (shape) {
				// Right angle at the bottom-right: (0,0), (6,0), (6,6).
				case TRIANGLE_L:
					verts = new float[] {
							0, 0,
							0f + WIDTH[shape], 0,
							0f + WIDTH[shape], 0f + HEIGHT[shape]
					};
					break;
				// Right angle at the bottom-left: (0,0), (6,0), (0,6).
				case TRIANGLE_R:
					verts = new float[] {
							0, 0,
							0f + WIDTH[shape], 0,
							0, 0f + HEIGHT[shape]
					};
					break;
				// Pentagon with straight sides up to 3.3 and an apex at the top centre, (3,6).
				case BLUNT:
					verts = new float[] {
							0, 0,
							0f + WIDTH[shape], 0,
							0f + WIDTH[shape], 3.3f,
							0f + WIDTH[shape] / 2, 0f + HEIGHT[shape],
							0, 3.3f
					};
					break;
				default:
					break;
			}

			return verts;
		}

		void createBody(float x, float y, float xVel, float yVel) {
			// Raises the body by half its height, so the point passed in marks the block's bottom
			// edge.
			y = y + height / 2;
			BodyDef def = new BodyDef();
			def.type = BodyType.DynamicBody;
			// Polygon bodies sit at their corner, so the position is moved left and down by half
			// of a.w and a.h of the texture times SCL to centre the shape under the touch.
			def.position.set(x - (this.polygonShape ? a.w(text) / 2 * SCL : 0),
					y - (this.polygonShape ? a.h(text) / 2 * SCL : 0));
			this.body = world.createBody(def);

			PolygonShape poly = new PolygonShape();

			if (polygonShape) {
				poly.set(getVertices());
			} else {
				poly.setAsBox(width / 2, height / 2);
			}

			// Both shapes are built but only one is used: the circle, of radius 3, only for
			// CIRCLE.
			CircleShape circ = new CircleShape();
			circ.setRadius(width / 2);

			FixtureDef fixDef = new FixtureDef();
			fixDef.shape = this.shape == CIRCLE ? circ : poly;
			fixDef.restitution = .2f;
			fixDef.density = 1.5f;
			fixDef.friction = .7f;
			this.body.createFixture(fixDef);

			// The fixture keeps its own copy of the shape, so both shapes can be freed right after
			// createFixture.
			circ.dispose();
			poly.dispose();

			// The velocity passed in is uiBody's velocity at release, so a fast drag throws the
			// block.
			this.body.setLinearVelocity(xVel, yVel);
		}

		void draw() {

			// Palette values are 0 to 255 and are divided by 255 for the tint; shapeColor picks
			// which of the three palette entries this shape uses.
			b.setColor(color[shapeColor[shape]][0] / 255,
					color[shapeColor[shape]][1] / 255,
					color[shapeColor[shape]][2] / 255, 1f);

			// Polygons are drawn from the body's corner; the other shapes are drawn centred on the
			// body position, each rotated by the body angle in degrees.
			if (this.polygonShape) {
				drawPolyTexture(this.text, body.getPosition().x,
						body.getPosition().y, width, height,
						MathUtils.radiansToDegrees * body.getAngle());
			} else {
				drawTexture(this.text, body.getPosition().x,
						body.getPosition().y, width, height,
						MathUtils.radiansToDegrees * body.getAngle());
			}

			b.setColor(1f, 1f, 1f, 1f);
		}

		void drawPlacing(float x, float y) {
			// x and y are screen units here, so the half height is divided by SCL: a 6-unit box is
			// raised 30 pixels.
			y = y + height / 2 / SCL;

			// Alpha 0.7 makes the preview translucent until the block is dropped.
			b.setColor(color[shapeColor[shape]][0] / 255,
					color[shapeColor[shape]][1] / 255,
					color[shapeColor[shape]][2] / 255, 0.7f);

			if (this.polygonShape) {
				// Shifts the polygon image by half its size so it is drawn unrotated and centred
				// on the touch.
				drawPolyTexture(this.text, x - a.w(this.text) / 2, y - a.h(this.text) / 2,
						a.w(this.text), a.h(this.text), 0);
			} else {
				drawTexture(this.text, x, y, a.w(this.text),
						a.h(this.text), 0);
			}

			b.setColor(1f, 1f, 1f, 1f);
		}

		/**
		 * Draws centred on x, y with the origin at the centre, so rotation pivots where a box or
		 * circle body is positioned.
		 */
		void drawTexture(TextureRegion texture, float x, float y, float w, float h,
				float rotation) {
			b.draw(texture, x - w / 2, y - h / 2, w / 2, h / 2, w, h,
					1.01f, 1.01f, rotation);
		}

		/**
		 * Re-picks the texture from the block's own palette; load calls it after the texture
		 * arrays are refilled.
		 */
		void setTexture() {
			this.text = color == BROWN_CLRS ? blockShapeWoodR[shape]
					: blockShapeR[shape];
		}

		void update(float delta) {
		}
	}

	/**
	 * Converts screen pixels to world units: the 800 by 480 screen maps to the 80 by 48 camera.
	 */
	static final float SCL = 0.1f;

	/**
	 * Shape indices shared by WIDTH, HEIGHT, the texture arrays and shapeColor; the menu's three
	 * pages list them three at a time.
	 */
	static final int CIRCLE = 0;
	static final int BOX = 1;
	static final int TRIANGLE_R = 2;
	static final int TRIANGLE_L = 3;
	static final int BLUNT = 4;
	static final int BEAM_H = 5;
	static final int BEAM_V = 6;
	static final int BEAM_LONG_H = 7;
	static final int BEAM_LONG_V = 8;

	/**
	 * Each palette holds three RGB colours on a 0 to 255 scale.
	 */
	protected static final float[] BROWN0 = {171, 106, 62};
	protected static final float[] BROWN1 = {220, 166, 128};
	protected static final float[] BROWN2 = {187, 125, 90};
	protected static final float[][] BROWN_CLRS = {BROWN0, BROWN1, BROWN2};

	protected static final float[] GUY0 = {85, 153, 255};
	protected static final float[] GUY1 = {0, 217, 2};
	protected static final float[] GUY2 = {51, 215, 255};
	protected static final float[][] GUY_CLRS = {GUY0, GUY1, GUY2};

	protected static final float[] GIRL0 = {255, 51, 214};
	protected static final float[] GIRL1 = {153, 85, 255};
	protected static final float[] GIRL2 = {223, 102, 255};
	protected static final float[][] GIRL_CLRS = {GIRL0, GIRL1, GIRL2};

	protected static final float[] RED0 = {255, 221, 85};
	protected static final float[] RED1 = {255, 112, 61};
	protected static final float[] RED2 = {236, 0, 0};
	protected static final float[][] RED_CLRS = {RED0, RED1, RED2};

	/**
	 * Maps shape index to palette entry, cycling 0, 1, 2; only the first nine entries are reached.
	 */
	static final int[] shapeColor = {0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2};

	/**
	 * Palette for new blocks and the menu; switched by checkColorInput.
	 */
	float[][] activeColor = BROWN_CLRS;

	OrthographicCamera cam;
	CamHandler camHandler;

	World world;
	Box2DDebugRenderer box2Ddebug;
	ShapeRenderer debug;

	/**
	 * Dynamic sensor body that is active only while a new block is being placed and dragged by the
	 * mouse joint.
	 */
	Body uiBody;
	/**
	 * Static anchor used as bodyA of every mouse joint.
	 */
	Body mouseBody;
	MouseJoint mouseJoint;
	Body hitBody;

	GestureDetector detector;

	TextureRegion menuR;
	TextureRegion floorR;
	TextureRegion wallR;
	TextureRegion colorIconR;
	TextureRegion[] blockShapeR = new TextureRegion[9];
	TextureRegion[] blockShapeWoodR = new TextureRegion[9];
	TextureRegion[] colorsR = new TextureRegion[4];

	TextureAtlas atlas;

	Vector3 mouse = new Vector3();
	Vector2 target = new Vector2();
	boolean isTouched;
	boolean justTouched;
	boolean resetWarranted;
	float delta;
	/**
	 * Screen pixels that both the preview and the dropped block are raised above the finger, 7
	 * world units after SCL.
	 */
	float yOffset = 70f;

	float uiDeltaX;
	float uiDeltaY;
	float x;
	float y;
	float sclY;
	float sclX;

	int blockMenu;

	Block blockBeingPlaced; // Current block being placed

	Circle exitCirc = new Circle(752, 383, 35);
	Circle resetCirc = new Circle(752, 303, 35);

	Array<Block> blocks = new Array<Block>();

	/**
	 * Menu slots in screen units: top, middle and bottom cover y 255 to 355, 155 to 255 and 55 to
	 * 155.
	 */
	Rectangle blockTopRect = new Rectangle(0, 255, 100, 100);
	Rectangle blockMiddleRect = new Rectangle(0, 155, 100, 100);
	Rectangle blockBottomRect = new Rectangle(0, 55, 100, 100);

	/**
	 * Page buttons below and above the three slots, at y 0 to 55 and 355 to 410.
	 */
	Rectangle nextMenuRect = new Rectangle(0, 0, 100, 55);
	Rectangle prevMenuRect = new Rectangle(0, 480 - 55 - 70, 100, 55);

	Circle colorBtn = new Circle(149, 369, 40);

	/**
	 * Four palette buttons, at x 149 and y 295, 235, 175 and 116, filled in the constructor.
	 */
	Circle[] colorCirc = new Circle[4];

	QueryCallback callback = new QueryCallback() {
		@Override
		public boolean reportFixture(Fixture fixture) {

			// The AABB query only tests bounding boxes, so testPoint confirms that the touch is
			// inside the fixture; returning false stops at the first hit.
			if (fixture.testPoint(mouse.x, mouse.y)) {
				hitBody = fixture.getBody();
				return false;
			}

			return true;
		}
	};
	
	GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {
		
		@Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
			
			// Pans only when the touch is in the play area and nothing is being placed or held.
			if (Blocks.this.x > 100 && blockBeingPlaced == null && hitBody == null) {
				// Ratios from the real screen to the 800 by 480 layout: on a 1600-pixel-wide
				// screen sclX is 0.5, so a 20-pixel drag moves the camera 1 world unit.
				sclY = 480 / (float) Gdx.graphics.getHeight();
				sclX = 800 / (float) Gdx.graphics.getWidth();
				
				// x is subtracted so the view follows the finger; y is added because gesture
				// deltas grow downwards.
				cam.position.x -= sclX * deltaX * SCL;
				cam.position.y += sclY * deltaY * SCL;
			}

            return false;
        }
	};
	
	Tweenable colorTween = new Tweenable();

	public Blocks(Game game) {
		super(game);

		// Loads the Box2D native library, which must happen before the World is created.
		Box2D.init();

		cam = new OrthographicCamera();
		// An 80 by 48 view is the 800 by 480 screen scaled by SCL.
		cam.setToOrtho(false, 80, 48);

		camHandler = new CamHandler(cam, false);
		camHandler.setValues(125, 20, 1);
		camHandler.setScreenLimits(0, 250, 0, 120);

		world = new World(new Vector2(0, -28), true);

		box2Ddebug = new Box2DDebugRenderer();
		debug = new ShapeRenderer();

		BodyDef uDef = new BodyDef();
		uDef.type = BodyType.StaticBody;
		uDef.position.set(125, 0);
		Body uBody = world.createBody(uDef);
		PolygonShape poly = new PolygonShape();
		// Ground box centred at (125, 0) with half sizes 130 and 9, so its top is at y 9 and it
		// spans x -5 to 255.
		poly.setAsBox(130, 9);
		FixtureDef fDef = new FixtureDef();
		fDef.friction = .9f;
		fDef.shape = poly;
		uBody.createFixture(fDef);

		// The def and the shape are reused: each wall is 4 wide and spans y 9 to 129, bounding the
		// area from x 0 to 250.
		uDef.position.set(-2, 69);
		Body wall = world.createBody(uDef);
		poly.setAsBox(2, 60);
		wall.createFixture(poly, 0);

		uDef.position.set(252, 69);
		Body wall2 = world.createBody(uDef);
		wall2.createFixture(poly, 0);
		poly.dispose();

		uDef.type = BodyType.DynamicBody;
		uDef.position.set(80, 20);
		// Starts inactive, so it does not take part in the simulation until createBlock activates
		// it.
		uDef.active = false;
		uiBody = world.createBody(uDef);

		CircleShape circ = new CircleShape();
		circ.setRadius(1);
		FixtureDef circDef = new FixtureDef();
		// Being a sensor, the drag handle never pushes blocks while it is moved.
		circDef.isSensor = true;
		circDef.shape = circ;
		uiBody.createFixture(circDef);
		circ.dispose();

		// A fresh BodyDef is static by default and sits at the origin.
		uDef = new BodyDef();
		mouseBody = world.createBody(uDef);

		colorCirc[0] = new Circle(149, 480 - 185, 30);
		colorCirc[1] = new Circle(149, 480 - 245, 30);
		colorCirc[2] = new Circle(149, 480 - 305, 30);
		colorCirc[3] = new Circle(149, 480 - 364, 30);

		detector = new GestureDetector(gestureAdapter);
	}

	/**
	 * Wraps over three pages: from page 2 going forward gives 3, which wraps to 0.
	 */
	private void changeMenu(boolean next) {
		blockMenu = (next ? 1 : -1) + blockMenu;
		if (blockMenu < 0)
			blockMenu = 2;
		else if (blockMenu > 2)
			blockMenu = 0;
	}

	private void checkColorInput() {
		if (colorBtn.contains(x, y)) {
			// Toggles the palette panel over one second with an overshooting ease; a tap while it
			// is partly open closes it.
			Tween.to(
					this.colorTween,
					0,
					1f)
					.ease(TweenEquations.easeOutBack)
					.target(this.colorTween.getValue() > 0 ? 0f : 1f)
					.start(m.tweenManager);
		} else if (this.colorTween.getValue() >= 0.9f) {
			// Colour picks count only once the panel is at least 90% open.
			for (int i = 0; i < this.colorCirc.length; i++) {
				if (this.colorCirc[i].contains(x, y)) {
					switch (i) {
						case 0:
							activeColor = BROWN_CLRS;
							break;
						case 1:
							activeColor = GUY_CLRS;
							break;
						case 2:
							activeColor = GIRL_CLRS;
							break;
						case 3:
							activeColor = RED_CLRS;
							break;
					}
	
					return;
				}
			}
		}
	}

	private void checkForMovableBlocks() {
		this.hitBody = null;

		// Queries a box 0.0002 units wide around the touch, and the callback sets hitBody.
		this.world.QueryAABB(this.callback, mouse.x - .0001f, mouse.y - .0001f, mouse.x + .0001f, mouse.y + .0001f);
		if (this.hitBody == this.mouseBody) {
			this.hitBody = null;
		}
		
		// Ground and walls are static and are never grabbed.
		if (hitBody != null && hitBody.getType() == BodyType.StaticBody) {
			hitBody = null;
		} else if (hitBody != null) {
			// Maximum force scales with mass, so heavy beams follow the finger as readily as small
			// blocks.
			this.createMouseJoint(hitBody, 1000 * hitBody.getMass());
			hitBody.setAwake(true);
		}
	}

	/**
	 * The guard keeps shape inside the nine texture entries.
	 */
	private void createBlock(int shape) {
		if (shape < blockShapeR.length) {
			blockBeingPlaced = new Block(mouse.x, mouse.y, shape);
			uiBody.setActive(true);
			uiBody.setTransform(mouse.x, mouse.y, 0);
			// The joint pulls uiBody towards later touch positions, so its velocity tracks the
			// finger while the preview is drawn.
			this.createMouseJoint(uiBody, 2000);
		}
	}

	private void createMouseJoint(Body body, float maxForce) {
		MouseJointDef def = new MouseJointDef();
		def.bodyA = mouseBody;
		def.bodyB = body;
		// collideConnected lets the dragged body still collide with the anchor body.
		def.collideConnected = true;
		def.target.set(mouse.x, mouse.y);

		this.mouseJoint = (MouseJoint) this.world.createJoint(def);
		this.mouseJoint.setMaxForce(maxForce);
	}

	private void destroyMouseJoint() {
		if (this.mouseJoint != null) {
			this.world.destroyJoint(this.mouseJoint);
			this.mouseJoint = null;
		}
	}

	/**
	 * Runs each frame and acts only on the first frame after release while a block is being
	 * placed.
	 */
	private void dragBlock() {
		if (blockBeingPlaced != null && !isTouched) {
			// On touch release, place the block if it is over the play area
			if (x > 100) {
				// Raises the body by yOffset times SCL, so it appears where the preview was drawn.
				blockBeingPlaced.createBody(mouse.x, mouse.y + yOffset
						* SCL, this.uiBody.getLinearVelocity().x, this.uiBody.getLinearVelocity().y);
				blocks.add(blockBeingPlaced);
			}
			// A release over the menu column drops the block without creating a body.
			blockBeingPlaced = null;
			this.destroyMouseJoint();
			uiBody.setActive(false);
		}
	}

	private void drawBlockMenu() {
		b.draw(this.menuR, 0, 0);

		for (int i = 0; i < 3; i++) {
			TextureRegion blockTxt;
			// Page 1, slot 2 gives index 5, the horizontal beam.
			int menuIndex = blockMenu * 3 + i;
			if (activeColor == BROWN_CLRS)
				blockTxt = blockShapeWoodR[menuIndex];
			else
				blockTxt = blockShapeR[menuIndex];

			float w = a.w(blockTxt);
			float h = a.h(blockTxt);
			float ratio = getScale(w, h, menuIndex);

			b.setColor(activeColor[shapeColor[menuIndex]][0] / 255,
					activeColor[shapeColor[menuIndex]][1] / 255, activeColor[shapeColor[menuIndex]][2] / 255, 1f);
			b.draw(blockTxt, 47 - w / 2, 305 - h / 2 - i * 100, w / 2, h / 2, w, h,
					ratio, ratio, 0);
			b.setColor(1f, 1f, 1f, 1f);
		}
	}

	private void drawDebug() {
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 1f);
		debug.begin(ShapeType.Filled);
		debug.rect(nextMenuRect.x, nextMenuRect.y, nextMenuRect.width,
				nextMenuRect.height);
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 1f);
		debug.rect(prevMenuRect.x, prevMenuRect.y, prevMenuRect.width,
				prevMenuRect.height);
		debug.end();
	}

	/**
	 * Only shrinks, never enlarges: for index 5, a 120 by 30 region gives ratios 0.5 and 1, so the
	 * scale is 0.5.
	 */
	private float getScale(float w, float h, int menuIndex) {
		int targetDim = menuIndex > 4 ? 60 : 40;
		float ratioX = w > targetDim ? (float) targetDim / w : 1;
		float ratioY = h > targetDim ? (float) targetDim / h : 1;
		return Math.min(ratioX, ratioY);
	}

	/**
	 * Must run before draw, since every region is read from this atlas.
	 */
	private void loadTextures() {
		atlas = new TextureAtlas(Gdx.files.internal("blocks/items.atlas"));

		menuR = atlas.findRegion("menu");
		floorR = atlas.findRegion("blockFloor");
		wallR = atlas.findRegion("blockWall");
		colorIconR = atlas.findRegion("blockColorIcon");

		Tools.loadArray(atlas, blockShapeR, "blockShape");
		Tools.loadArray(atlas, blockShapeWoodR, "blockShapeWood");
		Tools.loadArray(atlas, colorsR, "blockColor");
	}

	/**
	 * Destroys every block body, then empties the list so no destroyed body is drawn.
	 */
	private void reset() {
		for (Block block : blocks) {
			world.destroyBody(block.body);
		}
		blocks.clear();

		resetWarranted = false;
	}

	private void updateMouse() {
		// y is flipped against the screen height and unproject maps it over the 800 by 480
		// viewport, giving world coordinates in mouse.
		mouse.set(x, Gdx.graphics.getHeight() - y, 0);
		cam.unproject(mouse, 0, 0, 800, 480);
		target.set(mouse.x, mouse.y);
		if (mouseJoint != null)
			this.mouseJoint.setTarget(target);
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		atlas.dispose();
	}

	/**
	 * First pass uses the world camera; second pass resets the projection to screen units for the
	 * interface.
	 */
	@Override
	public void draw() {
		b.setProjectionMatrix(camHandler.getCam().combined);

		b.begin();
		// The floor and walls are drawn with blending off, as opaque background.
		b.disableBlending();
		b.draw(floorR, 0, 0, 250, 21);
		b.draw(wallR, 0, 21, 80, 120);
		b.draw(wallR, 80, 21, 80, 120);
		b.draw(wallR, 160, 21, 80, 120);
		b.draw(wallR, 240, 21, 80, 120);
		b.enableBlending();

		for (Block block : blocks)
			block.draw();

		b.end();

		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		// The colour icon turns a full 360 degrees as the panel opens.
		this.m.drawTexture(this.colorIconR, 152, 375.5f, false, false, 1f, 360 * this.colorTween.getValue());
		for (int i = 0; i < colorsR.length; i++) {
			// Swatches slide from x 20 when closed to x 120 when open, 60 pixels apart, and are
			// drawn before the block menu so the menu covers them.
			b.draw(colorsR[i], 100 * this.colorTween.getValue() + 120 - 100, 480 - 80 - 120 - i * 60);
		}

		drawBlockMenu();

		// Draws the block the player is currently trying to place
		if (blockBeingPlaced != null) {
			// Uses the raw screen touch plus yOffset, as the second pass is in screen units.
			blockBeingPlaced.drawPlacing(x, y + yOffset);
		}

		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y
				- a.h(a.button_exitR) / 2);
		b.draw(a.button_restartR, resetCirc.x - a.w(a.button_restartR) / 2,
				resetCirc.y
						- a.h(a.button_restartR) / 2);
		b.end();
	}

	/**
	 * Releases input before the transition starts.
	 */
	@Override
	public void leave() {
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}

	/**
	 * Refreshes textures on blocks kept from an earlier visit, since loadTextures replaces the
	 * atlas.
	 */
	@Override
	public void load() {
		g.m.setOrientation(false);
		g.app = this;
		Gdx.input.setInputProcessor(this.detector);
		loadTextures();

		for (Block block : blocks) {
			block.setTexture();
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		// The joint target is updated before the step, so the held body is pulled towards this
		// frame's touch.
		updateMouse();

		camHandler.update();

		// Uses a fixed step of 1/45 second whatever delta is, with 2 velocity and 6 position
		// iterations.
		world.step(1f / 45f, 2, 6);

		// handle body selection
		if (justTouched && x > 100 && !exitCirc.contains(x, y) && !resetCirc.contains(x, y)) {
			// Selection runs before dragBlock and the button checks, and skips the exit and reset
			// buttons.
			checkForMovableBlocks();
		}

		dragBlock();

		// backInputT acts as a half-second cooldown so one press does not trigger leave
		// repeatedly.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		// The else-if chain lets one tap trigger at most one of these buttons.
		if (justTouched) {
			// Checks for user interaction on screen
			if (exitCirc.contains(x, y))
				leave();
			else if (blockTopRect.contains(x, y))
				createBlock(blockMenu * 3);
			else if (blockMiddleRect.contains(x, y))
				createBlock(blockMenu * 3 + 1);
			else if (blockBottomRect.contains(x, y))
				createBlock(blockMenu * 3 + 2);
			else if (nextMenuRect.contains(x, y))
				changeMenu(true);
			else if (prevMenuRect.contains(x, y))
				changeMenu(false);
			else if (resetCirc.contains(x, y))
				resetWarranted = true;

			// Runs on every tap, even one already handled above.
			checkColorInput();
		}

		if (resetWarranted) {
			reset();
		}

		// On release only the joint is destroyed; hitBody is cleared by the next selection.
		if (!isTouched) {
			if (hitBody != null) {
				// Something was being moved but now is no longer being
				// touched, so destroy the joint and relinquish control of
				// the in question body
				if (mouseJoint != null) {
					this.destroyMouseJoint();
				}
			}
		}
	}
}

/*
 * Runs the pet's three-room home: it tracks the current room, each room's chosen wall, floor, left
 * and right items, and the textures drawn for them, and slides between rooms with a tween. Flings,
 * taps on the room buttons or calls to changeRoom stage the incoming room's textures in newWallR
 * and newFloorR. When the tween completes, onRoomChanged disposes the outgoing textures and
 * promotes the staged ones. The shop previews items in three steps: saveCurrentItem or setOriginal
 * records the equipped index, the setFloor, setWall, setLeft and setRight methods show a
 * candidate, and restoreOriginal reverts it. The interior choices and the gift timer are kept in
 * prefs through loadData and saveData.
 */
package com.briladex.pet7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.briladex.utils.BaseClass;
import com.briladex.utils.Gift;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;
import com.briladex.utils.shop.Prices;

public class MainRoom extends BaseClass {

    /**
     * Prefix only for the gift timer key; the interior keys are built without it.
     */
    static final String savePrep = "mainroom_";

    /**
     * Room ids, used both as the value of room and newRoom and as the first index into interior.
     */
    public static final int KITCHEN = 0, BATHROOM = 1, BEDROOM = 2;
    public static final int KITCHEN_ASSETS =  Prices.KITCHEN_FLOOR.length, BATHROOM_ASSETS = 7, BEDROOM_ASSETS = 7;
    public static final int[] ROOM_ASSETS = {KITCHEN_ASSETS, BATHROOM_ASSETS, BEDROOM_ASSETS};
    /**
     * Slot ids, used as the second index into each room's row of interior.
     */
    public static final int WALL = 0, FLOOR = 1, LEFT = 2, RIGHT = 3;

    /**
     * interior[room][slot] holds the chosen item index, which picks the texture file name and the
     * entry in the size tables below; a fresh row is all zeros.
     */
    public int[][] interior = {new int[4],new int[4],new int[4]};

    public int room;
    /**
     * Accumulates toward GIFT_CD from both updateAlways and elapseTime; reset to 0 when a gift is
     * activated.
     */
    public float giftT;

    Texture wallT, floorT, kitchenLeftT, bathroomRightT, bathroomRightOnT, bedroomLeftT, bedroomLeftOnT, bedroomRightT;
    /**
     * The wall and floor regions in use are wallR and floorR; newWallR and newFloorR hold the
     * incoming room's versions until the transition finishes.
     */
    TextureRegion newFloorR, wallR, floorR, newWallR, kitchenLeftR, bathroomRightR, bathroomRightOnR, bedroomLeftR, bedroomLeftOnR, bedroomRightR;

    /**
     * Item index recorded before a shop preview; restoreOriginal writes it back and isItemEquipped
     * compares against it.
     */
    int original;

    public int newRoom;
    public boolean changingRoom;
    /**
     * Value is 0 at rest and tweens to -1 or 1 during a room change; draw code multiplies it by
     * 580 to get the horizontal offset.
     */
    Tweenable roomTween = new Tweenable();

    /**
     * Pixel size of the region cut from the top-left of each item texture, indexed by the item's
     * interior value; an index past a table's end throws when the texture is loaded. The
     * kitchen-left tables have 8 entries and the others 7.
     */
    static final int
            BEDROOM_LEFT_WIDTH[] =   {145,185,70,98,130,186,187},
            BEDROOM_LEFT_HEIGHT[] =  {285,281,192,220,213,255,252},
            BATHROOM_RIGHT_WIDTH[] =  {168,178,188,175,127,168,180},
            BATHROOM_RIGHT_HEIGHT[] = {172,161,295,190,185,189,250},
            BEDROOM_RIGHT_WIDTH[] =   {366,366,366,366,370,366,370},
            BEDROOM_RIGHT_HEIGHT[] =  {157,157,157,157,143,157,143},
            KITCHEN_LEFT_WIDTH[] = {239,208,252,226,239,239,232,248},
            KITCHEN_LEFT_HEIGHT[] = {305,320,323,294,305,305,231,346};

    /**
     * Passed to a setter, it means "reload the current choice"; passed to disposeOld, it means
     * "every room".
     */
    static final int UNCHANGED = -1;

    /**
     * 43200, which updateAlways reaches after 43200 of summed delta and elapseTime after a total
     * time of 720, since it multiplies by 60.
     */
    static final float GIFT_CD = 3600*12;

    /**
     * Touch areas of the three room buttons, 86 by 86 squares at x 20, 140 and 260, tested against
     * the touch point copied in update.
     */
    Rectangle kitchenBounds = new Rectangle(20, 40, 86,86);
    Rectangle bathroomBounds = new Rectangle(140, 40, 86,86);
    Rectangle bedroomBounds = new Rectangle(260, 40, 86,86);

    public Kitchen kitchen;
    public Bathroom bathroom;
    public Bedroom bedroom;
    Gift gift;

    GestureDetector detector;
    GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {

        static final float FLING_THRESHOLD = 1200;

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {

            // The threshold is compared after division by Tools.Sx; for example with Sx at 2, a
            // raw velocity of -3000 becomes -1500 and counts as a fling.
            velocityX/= Tools.Sx;

            // A leftward fling (negative velocity) moves to the next higher room, clamped at 2. A
            // fling in the bedroom therefore asks for room 2 again, which changeRoom rejects as
            // unchanged.
            if (velocityX < -FLING_THRESHOLD) {
                //right
                int newRoom = room+1 <= 2 ? room + 1 : 2;
                changeRoom(newRoom, true);
            } else if (velocityX > FLING_THRESHOLD) {
                //left
                int newRoom = room-1 < 0 ? 0 : room-1;
                changeRoom(newRoom, true);
            }

            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {

            // Any tap goes to the current room's handler whatever its position; the coordinates
            // are not used here.
            switch(room) {
                case KITCHEN:
                    kitchen.tap();
                    break;
                case BATHROOM:
                    bathroom.tap();
                    break;
                case BEDROOM:
                    bedroom.tap();
                    break;
            }

            return false;
        }

    };

    MainRoom(Game g) {
        super(g);

        // The rooms must exist before loadData, which calls their own loadData.
        kitchen = new Kitchen(g);
        bathroom = new Bathroom(g);
        bedroom = new Bedroom(g);

        detector = new GestureDetector(gestureAdapter);
        gift = new Gift(g);

        loadData();

        // During the introduction no textures or input processor are set up; activate does both
        // later.
        if(!m.introduction) {
            loadTextures(0);
            setInputProcessor();
        }
    }

    /**
     * Returns false and does nothing when the target is the current room, a transition is already
     * running, or the washer or fridge is active. Swipes skip the button sound. The new room's
     * textures are loaded at once, while wallR and floorR keep the outgoing textures until the
     * tween completes.
     */
    private boolean changeRoom(int newRoom, boolean swipe) {
        if(room != newRoom && !changingRoom && !bathroom.washerActive() && !kitchen.fridgeActive()) {
            if(!swipe)
                g.playSound(a.menuButton1S);
            changingRoom = true;
            if(room == BEDROOM)
                bedroom.onLeaveRoom();
            if(room == BATHROOM)
                bathroom.onLeaveRoom();
            g.menu.forceCloseMenu();
            this.newRoom = newRoom;
            loadTextures(newRoom);
            // Entering or leaving the bedroom plays one of two random jump animations with a
            // random jump sound; any other move plays the walk animation.
            if(newRoom == BEDROOM) {
                g.moy.setAnimation(MathUtils.randomBoolean() ? "jump_mouth3":"jump_mouth0", false);
                g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)]);
            }
            else if(room == BEDROOM) {
                g.moy.setAnimation(MathUtils.randomBoolean() ? "jump_mouth2":"jump_mouth1", false);
                g.mainRoom.bedroom.leaving();
                g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)]);
            }
            else {
                g.moy.setAnimation("walk", true);
                g.playSound(a.changeRoomS);
            }
            // The tween targets -1 when moving to a higher room, so the current room slides left
            // while the new one follows from the right. Halfway through, the value -0.5 gives
            // offset -290, and the incoming room is drawn at 290.
            Tween.to(roomTween, 0, 1)
                    .target(newRoom>room?-1:1)
                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            if(i == TweenCallback.COMPLETE)
                                onRoomChanged();
                        }
                    })
                    .start(m.tweenManager);

            return true;
        }

        return false;
    }

    /**
     * Reads the touch state that update copied from m, so it must run after that copy.
     */
    private void checkForRoomChange() {
        if(justTouched) {
            if(kitchenBounds.contains(x, y))
                changeRoom(KITCHEN,false);
            else if(bathroomBounds.contains(x, y))
                changeRoom(BATHROOM,false);
            else if(bedroomBounds.contains(x, y))
                changeRoom(BEDROOM,false);
        }
    }

    /**
     * Frees the previous washer textures before loading the off and on variants of the selected
     * item, which share one size entry.
     */
    private void loadBathroomRight() {
        if(bathroomRightT != null)
            bathroomRightT.dispose();
        if(bathroomRightOnT != null)
            bathroomRightOnT.dispose();
        bathroomRightT = new Texture("main_room/bathroom_right/washer" + interior[BATHROOM][RIGHT] + ".png");
        bathroomRightR = new TextureRegion(bathroomRightT, BATHROOM_RIGHT_WIDTH[interior[BATHROOM][RIGHT]], BATHROOM_RIGHT_HEIGHT[interior[BATHROOM][RIGHT]]);

        bathroomRightOnT = new Texture("main_room/bathroom_right/washerOn" + interior[BATHROOM][RIGHT] + ".png");
        bathroomRightOnR = new TextureRegion(bathroomRightOnT, BATHROOM_RIGHT_WIDTH[interior[BATHROOM][RIGHT]], BATHROOM_RIGHT_HEIGHT[interior[BATHROOM][RIGHT]]);
    }

    /**
     * Loads the bedroom left item in its normal and "On" variants, freeing the old pair first.
     */
    private void loadBedroomLeft() {
        if(bedroomLeftT != null)
            bedroomLeftT.dispose();
        if(bedroomLeftOnT != null)
            bedroomLeftOnT.dispose();
        bedroomLeftT = new Texture("main_room/bedroom_left/left" + interior[BEDROOM][LEFT] + ".png");
        bedroomLeftR = new TextureRegion(bedroomLeftT, BEDROOM_LEFT_WIDTH[interior[BEDROOM][LEFT]], BEDROOM_LEFT_HEIGHT[interior[BEDROOM][LEFT]]);

        bedroomLeftOnT = new Texture("main_room/bedroom_left/leftOn" + interior[BEDROOM][LEFT] + ".png");
        bedroomLeftOnR = new TextureRegion(bedroomLeftOnT, BEDROOM_LEFT_WIDTH[interior[BEDROOM][LEFT]], BEDROOM_LEFT_HEIGHT[interior[BEDROOM][LEFT]]);
    }

    private void loadBedroomRight() {
        if(bedroomRightT != null)
            bedroomRightT.dispose();
        bedroomRightT = new Texture("main_room/bedroom_right/right" + interior[BEDROOM][RIGHT] + ".png");
        bedroomRightR = new TextureRegion(bedroomRightT, BEDROOM_RIGHT_WIDTH[interior[BEDROOM][RIGHT]], BEDROOM_RIGHT_HEIGHT[interior[BEDROOM][RIGHT]]);
    }

    /**
     * Preferences return 0 for a missing key, so a new save starts with item 0 in every slot and
     * an empty gift timer. Keys take the form "interior" plus room plus slot, for example
     * "interior21" for the bedroom floor.
     */
    private void loadData() {
        giftT = prefs.getFloat(savePrep + "giftT");

        for(int i=0; i<3; i++)
            for(int j=0; j<4; j++)
                interior[i][j] = prefs.getInteger("interior" + i + j);

        kitchen.loadData();
        bathroom.loadData();
    }

    private void loadKitchenLeft() {
        if(kitchenLeftT != null)
            kitchenLeftT.dispose();
        kitchenLeftT = new Texture("main_room/kitchen_left/left" + interior[KITCHEN][LEFT] + ".png");
        kitchenLeftR = new TextureRegion(kitchenLeftT, KITCHEN_LEFT_WIDTH[interior[KITCHEN][LEFT]], KITCHEN_LEFT_HEIGHT[interior[KITCHEN][LEFT]]);
    }

    /**
     * Runs only from the tween's COMPLETE event. The outgoing wall and floor are disposed through
     * their regions, because wallT and floorT already point at the incoming textures. disposeOld
     * must run before room is updated, since it frees the outgoing room's side items.
     */
    private void onRoomChanged() {
        changingRoom = false;
        if(wallR != null)
            wallR.getTexture().dispose();
        wallR = newWallR;
        g.moy.setShadowAlpha(1);
        if(floorR != null)
            floorR.getTexture().dispose();
        floorR = newFloorR;
        // Resetting to 0 puts the new room back at offset 0 once it becomes the current room.
        roomTween.setValue(0);
        g.moy.setIdle();
        disposeOld(room);
        room = newRoom;
        if(room == BEDROOM) {
            bedroom.landed();
        }
    }

    /**
     * Reattaches input and loads the current room's textures, for example after the introduction
     * skipped them in the constructor.
     */
    public void activate() {
        kitchen.fixFoodOrigin();
        bedroom.fixSleeping();
        setInputProcessor();
        loadTextures(room);
    }

    /**
     * Nulls the regions so that the next loadTextures installs its wall and floor directly rather
     * than staging them.
     */
    public void disposeAll() {
        disposeOld(UNCHANGED);
        wallT.dispose();
        floorT.dispose();
        floorR = wallR = kitchenLeftR = bedroomRightR = bathroomRightR = null;
    }

    public void disposeOld(int room) {
        if(kitchenLeftT != null &&(room == UNCHANGED || room == KITCHEN))
            kitchenLeftT.dispose();
        if(bedroomRightT != null &&(room == UNCHANGED || room == BEDROOM))
            bedroomRightT.dispose();
        if(bedroomLeftT != null &&(room == UNCHANGED || room == BEDROOM))
            bedroomLeftT.dispose();
        if(bedroomLeftOnT != null &&(room == UNCHANGED || room == BEDROOM))
            bedroomLeftOnT.dispose();
        if(bathroomRightT != null &&(room == UNCHANGED || room == BATHROOM))
            bathroomRightT.dispose();
        if(bathroomRightOnT != null &&(room == UNCHANGED || room == BATHROOM))
            bathroomRightOnT.dispose();
    }

    /**
     * Rooms sit 580 apart while the wall regions are 480 wide. The wallBkR piece, drawn 100 left
     * of the point 580 past the left-hand room, covers the 100-unit gap between the two rooms.
     */
    public void draw() {
        final int OFFSET = 580;

        float offset = roomTween.getValue()*OFFSET;
        switch(room) {
            case KITCHEN:
                kitchen.draw(offset, wallR, floorR, kitchenLeftR, interior[KITCHEN][RIGHT]);
                break;
            case BATHROOM:
                bathroom.draw(offset, wallR, floorR, interior[BATHROOM][LEFT], bathroomRightR, bathroomRightOnR);
                break;
            case BEDROOM:
                bedroom.draw(offset, wallR, floorR, bedroomLeftR, bedroomLeftOnR);
                break;
        }

        if(changingRoom) {
            boolean movingRight = newRoom>room;
            switch(newRoom) {
                case KITCHEN:
                    kitchen.draw(movingRight?offset+OFFSET:offset-OFFSET,
                                 newWallR, newFloorR ,kitchenLeftR, interior[KITCHEN][RIGHT]);
                    break;
                case BATHROOM:
                    bathroom.draw(movingRight?offset+OFFSET:offset-OFFSET,
                                  newWallR, newFloorR, interior[BATHROOM][LEFT], bathroomRightR, bathroomRightOnR);
                    break;
                case BEDROOM:
                    bedroom.draw(movingRight?offset+OFFSET:offset-OFFSET,
                                 newWallR, newFloorR, bedroomLeftR, bedroomLeftOnR);
                    break;
            }
            b.draw(a.wallBkR, movingRight?offset+OFFSET-100:offset-100, 0);
        }

    }

    /**
     * Uses the same position as wallBkR in draw, so the front piece lines up with the back piece
     * while a change is running.
     */
    public void drawFrontWall() {
        final int OFFSET = 580;

        float offset = roomTween.getValue()*OFFSET;

        if(changingRoom) {
            boolean movingRight = newRoom>room;
            b.draw(a.wallFrontR, movingRight?offset+OFFSET-100:offset-100, 0);
        }
    }

    /**
     * Draws the items in front of the pet for the current room and, during a change, the incoming
     * room, then finishes with the front wall piece.
     */
    void drawInFront() {
        final int OFFSET = 580;

        float offset = roomTween.getValue() * OFFSET;

        switch(room) {
            case KITCHEN:
                kitchen.drawInFront(offset);
                break;
            case BATHROOM:
                bathroom.drawInFront(offset);
                break;
            case BEDROOM:
                bedroom.drawInFront(offset, bedroomRightR);
                break;
        }

        if(changingRoom) {
            boolean movingRight = newRoom>room;
            switch(newRoom) {
                case KITCHEN:
                    kitchen.drawInFront(movingRight?offset+OFFSET:offset-OFFSET);
                    break;
                case BATHROOM:
                    bathroom.drawInFront(movingRight?offset+OFFSET:offset-OFFSET);
                    break;
                case BEDROOM:
                    bedroom.drawInFront(movingRight?offset+OFFSET:offset-OFFSET, bedroomRightR);
                    break;
            }
        }

        drawFrontWall();
    }

    /**
     * Both timers gain time*60. Activation resets the gift timer to 0 and drops any surplus: 43000
     * plus 10*60 is 43600, and the 400 above GIFT_CD is lost. While a gift is active the timer
     * keeps growing.
     */
    public void elapseTime(int time) {
        giftT+=time*60;
        bathroom.poopT+=time*60;

        if(giftT >= GIFT_CD && !gift.active) {
            giftT = 0;
            gift.activate();
        }
    }

    /**
     * Compares against the index recorded before the preview, not the item currently shown.
     */
    public boolean isItemEquipped(int id) {
        return original == id;
    }

    /**
     * Points floorT and wallT at the new textures and fills the staged regions. They are promoted
     * at once only when no wall or floor is shown yet; otherwise onRoomChanged promotes them. The
     * bathroom floor region starts one pixel in and is 466 tall.
     */
    public void loadTextures(int room) {
        switch(room) {
            case KITCHEN:
                floorT = new Texture("main_room/kitchen_floor/floor" + interior[KITCHEN][FLOOR] + ".png");
                newFloorR = new TextureRegion(floorT, 480, 380);
                wallT = new Texture("main_room/kitchen_wall/wall" + interior[KITCHEN][WALL] + ".png");
                newWallR = new TextureRegion(wallT, 480, 420);
                loadKitchenLeft();
                break;
            case BATHROOM:
                floorT = new Texture("main_room/bathroom_floor/floor" + interior[BATHROOM][FLOOR] + ".png");
                newFloorR = new TextureRegion(floorT, 1, 0, 480, 466);
                wallT = new Texture("main_room/bathroom_wall/wall" + interior[BATHROOM][WALL] + ".png");
                newWallR = new TextureRegion(wallT, 480, 400);
                loadBathroomRight();
                break;
            case BEDROOM:
                floorT = new Texture("main_room/bedroom_floor/floor" + interior[BEDROOM][FLOOR] + ".png");
                newFloorR = new TextureRegion(floorT, 480, 380);
                wallT = new Texture("main_room/bedroom_wall/wall" + interior[BEDROOM][WALL] + ".png");
                newWallR = new TextureRegion(wallT, 480, 420);
                loadBedroomLeft();
                loadBedroomRight();
                break;
        }
        if(floorR == null)
            floorR = newFloorR;
        if(wallR == null)
            wallR = newWallR;
    }

    /**
     * Writes the saved index into the given slot of the current room, then reloads all four slots
     * so that whichever one was previewed shows the saved item again.
     */
    public void restoreOriginal(int type) {
        interior[room][type] = original;
        setFloor(UNCHANGED);
        setWall(UNCHANGED);
        setLeft(UNCHANGED);
        setRight(UNCHANGED);
    }

    public void saveCurrentItem(int saveType) {
        original = interior[room][saveType];
    }

    /**
     * The room and slot loops mirror loadData, so both use the same key for each slot.
     */
    public void saveData() {
        prefs.putFloat(savePrep + "giftT", giftT);

        for(int i=0; i<3; i++)
            for(int j=0; j<4; j++)
                prefs.putInteger("interior" + i + j, interior[i][j]);

        gift.saveData();
        kitchen.saveData();
        bathroom.saveData();
    }

    /**
     * Disposes floorT before reloading. floorT is the shown floor only outside a room change,
     * because loadTextures points it at the incoming room's floor.
     */
    public void setFloor(int num) {
        floorT.dispose();
        switch(room) {
            case KITCHEN:
                if(num != UNCHANGED)
                    interior[KITCHEN][FLOOR] = num;
                floorT = new Texture("main_room/kitchen_floor/floor" + interior[KITCHEN][FLOOR] + ".png");
                floorR = new TextureRegion(floorT, 480, 380);
                break;
            case BATHROOM:
                if(num != UNCHANGED)
                    interior[BATHROOM][FLOOR] = num;
                floorT = new Texture("main_room/bathroom_floor/floor" + interior[BATHROOM][FLOOR] + ".png");
                floorR = new TextureRegion(floorT, 1, 0, 480, 466);
                break;
            case BEDROOM:
                if(num != UNCHANGED)
                    interior[BEDROOM][FLOOR] = num;
                floorT = new Texture("main_room/bedroom_floor/floor" + interior[BEDROOM][FLOOR] + ".png");
                floorR = new TextureRegion(floorT, 480, 380);
                break;
        }
    }

    /**
     * Input goes to the app window while it is open; otherwise the gesture detector receives it.
     * g.menu is checked for null before use.
     */
    public void setInputProcessor() {
        if(g.menu != null && g.menu.appWindowOpen)
            g.menu.setAppWindowInput();
        else
            Gdx.input.setInputProcessor(detector);
    }

    /**
     * The bathroom left item has no texture here; only its index is stored, and draw passes it to
     * the bathroom.
     */
    public void setLeft(int num) {
        switch(room) {
            case KITCHEN:
                if(num != UNCHANGED)
                    interior[KITCHEN][LEFT] = num;
                loadKitchenLeft();
                break;
            case BATHROOM:
                if(num != UNCHANGED)
                    interior[BATHROOM][LEFT] = num;
                break;
            case BEDROOM:
                if(num != UNCHANGED)
                    interior[BEDROOM][LEFT] = num;
                loadBedroomLeft();
                break;
        }
    }

    /**
     * Also moves the shop's selection to the position of the equipped item.
     */
    public void setOriginal(int originalType) {
        original = interior[room][originalType];
        g.mainRoomShop.currentIndex = g.mainRoomShop.getOrderFromItem(original);
    }

    /**
     * The kitchen right item is likewise only stored as an index and passed to the kitchen's draw.
     */
    public void setRight(int num) {
        switch(room) {
            case KITCHEN:
                if(num != UNCHANGED)
                    interior[KITCHEN][RIGHT] = num;
                break;
            case BATHROOM:
                if(num != UNCHANGED)
                    interior[BATHROOM][RIGHT] = num;
                loadBathroomRight();
                break;
            case BEDROOM:
                if(num != UNCHANGED)
                    interior[BEDROOM][RIGHT] = num;
                loadBedroomRight();
                break;
        }
    }

    /**
     * Same precondition as setFloor: wallT must be the shown wall, so this is only valid outside a
     * room change.
     */
    public void setWall(int num) {
        wallT.dispose();
        switch(room) {
            case KITCHEN:
                if(num != UNCHANGED)
                    interior[KITCHEN][WALL] = num;
                wallT = new Texture("main_room/kitchen_wall/wall" + interior[KITCHEN][WALL] + ".png");
                wallR = new TextureRegion(wallT, 480, 420);
                break;
            case BATHROOM:
                if(num != UNCHANGED)
                    interior[BATHROOM][WALL] = num;
                wallT = new Texture("main_room/bathroom_wall/wall" + interior[BATHROOM][WALL] + ".png");
                wallR = new TextureRegion(wallT, 480, 400);
                break;
            case BEDROOM:
                if(num != UNCHANGED)
                    interior[BEDROOM][WALL] = num;
                wallT = new Texture("main_room/bedroom_wall/wall" + interior[BEDROOM][WALL] + ".png");
                wallR = new TextureRegion(wallT, 480, 420);
                break;
        }
    }

    /**
     * Copies touch state from m into the fields that checkForRoomChange reads. Room logic, the
     * gift and the room buttons are frozen while the shop is active or the app window tween is
     * above 0.
     */
    void update(float delta) {
        this.delta = delta;
        this.x = m.x;
        this.y = m.y;
        justTouched = m.justTouched;
        isTouched = m.isTouched;

        if(!g.mainRoomShop.active && !(g.menu.appWindowTween.getValue()>0)) {
            gift.update(delta);

            switch(room) {
                case KITCHEN:
                    kitchen.update(delta);
                    break;
                case BATHROOM:
                    bathroom.update(delta);
                    break;
                case BEDROOM:
                    bedroom.update(delta);
                    break;
            }

            checkForRoomChange();
        }
    }

    /**
     * Runs regardless of the shop or menu state, so the gift and poop timers keep counting while
     * update is frozen.
     */
    public void updateAlways(float delta) {
        bathroom.poopT+=delta;
        giftT+=delta;

        bathroom.updateAlways(delta);
    }
}

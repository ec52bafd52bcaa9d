/*
 * The application entry point wires a platform Communicator and a PvPCommunicator into a 480x800
 * sprite-batch game, loads assets behind a Transition and then hands each frame to Game. render()
 * drives a two-state loop: LOADING polls Assets until done and starts the transition, whose
 * listener calls onAssetsLoaded to switch to GAME and set initializationDone. In GAME each frame
 * either updates the game or, while a multiplayer invitation is shown, only handles its accept and
 * decline buttons, then draws, shares and ticks timers. Music fading and restarts, the BACK-key
 * exit prompt and pause/resume saving all run around that loop, sharing the per-frame delta and
 * touch coordinates stored on this object.
 */
package com.briladex.pet7;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.briladex.interfaces.Communicator;
import com.briladex.interfaces.ConfirmInterface;
import com.briladex.interfaces.PvPCommunicator;
import com.briladex.interfaces.TransitionListener;
import com.briladex.misc.Language;
import com.briladex.rooms.bomber.Bomber;
import com.briladex.utils.Assets;
import com.briladex.utils.Colors;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;
import com.briladex.utils.Tweenable;
import com.briladex.utils.TweenableAccessor;
import com.briladex.utils.multiplayer.Rooms;

public class Main extends ApplicationAdapter {

    /**
     * Compile-time switches; the ad cooldowns and MUSIC_INTERMISSION below are derived from some
     * of them.
     */
    public static final boolean SKIP_STUFF = false;
    public static final boolean BOTTOM_STATS = false;
    public static final int TEST_COINS = 25000;
    public static final int TEST_LVL = 5;
    public static final boolean TEST_LEVELUP_ANIM = false;
    public static final boolean TEST_POOP = false;
    public static final boolean MAX_COINS = false;
    public static final boolean MAX_LVL = false;
    public static final boolean SHOW_REDIRECT = false;
    public static final boolean TEST_GIFT = false;
    public static final boolean TEST_ADS = false;
    public static final boolean DEBUG_PVP = false;
    public static final boolean DEBUG_INTRO = false;
    public static final boolean DEBUG_LOG = false;
    public static final boolean DEBUG_ROOM = false;
    public static final int TOTAL_PVP_PLAYERS = 4;

    // Common
    public float delta, x, y, xLand, yLand;
    /**
     * Filled at the start of each render(): delta is capped, x/y are touch coordinates in the
     * 480x800 portrait space, xLand/yLand in 800x480 landscape space.
     */
    public boolean isTouched, justTouched, introduction, initializationDone;

    // Objects
    public SpriteBatch b;
    public Assets a;
    public Transition assetTransition;
    public TweenManager tweenManager;
    public PvPCommunicator pvp;
    public Preferences prefs;

    // Other
    public Communicator communicator;
    /**
     * Either LOADING or GAME; it starts at 0 (LOADING) and becomes GAME only in onAssetsLoaded().
     */
    int screen;
    static final int LOADING = 0;
    static final int GAME = 2;

    // Game
    public Game g, game;

    /**
     * The PvPCommunicator is not passed here, so setPvPCom must be called before create(), which
     * may call pvp.connect().
     */
    public Main (Communicator communicator) {
        this.communicator = communicator;
    }

    @Override
    public void create () {
        Gdx.app.setLogLevel( Gdx.app.LOG_DEBUG );
        // Every flag kept in this store is tested with contains(), so a key's presence, not its
        // stored value, is what counts.
        prefs = Gdx.app.getPreferences( "moy5" );
        introduction = !prefs.contains("introductionCompleted");

        b = new SpriteBatch();

        // All drawing uses a fixed 480x800 world whatever the real screen size; landscape overlays
        // use 800x480 sizes inside the same projection.
        b.getProjectionMatrix().setToOrtho2D( 0, 0, 480f, 800f );

        a = new Assets( this );
        Language.setLanguage( communicator.getLanguage() );
        setOrientation( true );

        Tween.registerAccessor( Tweenable.class, new TweenableAccessor() );
        tweenManager = new TweenManager();

        adRenderer = new ShapeRenderer();

        // Game receives this Main, so it must come after the batch, assets and tween manager it
        // may use.
        game = g = new Game( this );

        assetTransition = new Transition( g );
        // When the loading transition finishes, the listener runs onAssetsLoaded(), which leaves
        // LOADING.
        assetTransition.setListener( assetTransListener );

        performFirstLaunchActions();

        if ( prefs.contains( "autoSignIn" ) ) {
            pvp.connect();
        }

        Gdx.input.setCatchBackKey( true );
        Gdx.input.setCatchMenuKey( true );
    }

    @Override
    public void dispose() {
        a.dispose();
        b.dispose();
        adRenderer.dispose();
    }

    public void out ( String text ) {}

    public void drawOverlay ( Color clr, float alpha ) {
        b.setColor( clr.r, clr.g, clr.b, alpha );
        b.draw( a.whiteR, 0, 0, portrait ? 480f : 800f, portrait ? 800f : 480f );
        b.setColor( Color.WHITE );
    }

    public void drawTexture ( TextureRegion region, float x, float y, boolean flipX, boolean flipY, float size, float rotation ) {
        b.draw( region, x - a.w( region ) / 2f, y - a.h( region ) / 2f, a.w( region ) / 2f, a.h( region ) / 2f, a.w( region ), a.h( region ), size*(flipX ? -1 : 1), size*(flipY ? -1 : 1), rotation );
    }

    public void drawTexture ( TextureRegion region, float x, float y ) {
        drawTexture( region, x, y, false, false, 1, 0 );
    }

    public void drawTexture ( TextureRegion region, float x, float y, float size, float rotation ) {
        drawTexture( region, x, y, false, false, size, rotation );
    }

    void performFirstLaunchActions () {
        // Runs once per install: the key is written afterwards, and only its presence is checked,
        // so storing false still marks it done.
        if ( !prefs.contains( "performFirstLaunchActions" ) ) {
            //Actions
            if ( communicator.getAPI() >= 23 ) {
                // From API level 23 permissions are requested instead of connecting to PvP at
                // once.
                communicator.requestPermissions();
            } else {
                pvp.connect();
            }
            //End
            prefs.putBoolean( "performFirstLaunchActions", false );
            prefs.flush();
        }
    }

    public void enableAutoSignIn () {
        // Not flushed here; the flag reaches storage on the next prefs.flush(), for example in
        // pause().
        if (!prefs.contains("autoSignIn")) {
            prefs.putBoolean("autoSignIn", true);
        }
    }

    @Override
    public void pause() {
        // Before assets finish loading, g's rooms are not post-constructed, so pausing and saving
        // are skipped.
        if ( initializationDone ) {
            out( "Pause" );

            // Restarting the counter means resize() will not show an interstitial until more than
            // 10 seconds of GAME frames pass again.
            timeSinceResume = 0;

            communicator.sendAnalyticsData("Pet Level", "Level: " + g.stats.level );

            if ( g.app == g.paint ) g.paint.onPause();
            g.mainRoomShop.onPause();
            g.closet.onPause();
            g.outdoor.onPause();
            g.aquarium.onPause();

            if ( a.music != null ) a.music.pause();
            pvp.onPause();
            // Saves the game and flushes preferences so state survives if the process is killed
            // while paused.
            g.save( true );
            prefs.flush();
        }
    }

    @Override
    public void resume() {
        Gdx.input.setCatchBackKey( true );
        Gdx.input.setCatchMenuKey( true );
        communicator.cancelNotification();
        if ( initializationDone ) {
            g.closet.onResume();
            g.paint.onResume();
            pvp.onResume();
        }
    }

    @Override
    public void resize ( int width, int height ) {
        Tools.setScaling( portrait );
        if ( g != null ) {
            // An interstitial is shown on resize only in portrait and only after more than 10
            // seconds of game time since the last pause.
            if ( portrait && timeSinceResume > 10 ) {
                g.showInterstitial();
            }
        }
    }

    public void setOrientation ( boolean portrait ) {
        this.portrait = portrait;
        communicator.setOrientation( portrait );
    }

    public void setPvPCom ( PvPCommunicator pvp ) {
        this.pvp = pvp;
    }

    /**
     * Both cooldowns are 0 unless one of the listed test flags is on, giving 5 and 10 seconds.
     */
    protected static final float ADS_CD = (TEST_ADS || DEBUG_INTRO || SKIP_STUFF) ? 5f : 0f;
    protected static final float ADS_INITIAL_CD = (TEST_ADS || DEBUG_INTRO || SKIP_STUFF) ? 10f : 0f;

    public static final float DEFAULT_MUSIC_VOLUME = 0.4f;

    public float MUSIC_VOLUME = DEFAULT_MUSIC_VOLUME;

    public static final boolean MUSIC_ENABLED = true ;
    public static final boolean SHOW_INTERSTITIALS = true ;
    public static final boolean PRINT_CORDS = false ;

    float timeSinceResume;

    float inputDelay, bannerCheckT;

    @Override
    public void render() {
        // Capping delta at 0.04 s keeps timers and physics from jumping after a long frame.
        delta = Math.min( 0.04f, Gdx.graphics.getDeltaTime() );
        // Maps touch to world space with y flipped; on a 1080x1920 screen a touch at (540, 480)
        // gives x = 540*480/1080 = 240 and y = (1920-480)*800/1920 = 600.
        x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
        y = ( Gdx.graphics.getHeight() - Gdx.input.getY() ) * 800f / Gdx.graphics.getHeight();
        xLand = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
        yLand = ( Gdx.graphics.getHeight() - Gdx.input.getY() ) * 480f / Gdx.graphics.getHeight();
        justTouched = Gdx.input.justTouched();
        isTouched = Gdx.input.isTouched();
        assetTransition.update( delta );
        tweenManager.update(delta);
        inputDelay -= delta;

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        playMusic();

        // Counts down only while positive, so pvp.startGame() fires once on the frame the timer
        // crosses zero.
        if ( g.multiplayerT > 0 ) {
            g.multiplayerT -= delta;
            if ( g.multiplayerT <= 0 ) {
                pvp.startGame();
            }
        }

        switch ( screen ) {
            case LOADING:
                a.update();
                // started() prevents restarting the transition on later frames while it plays.
                if ( a.done && !assetTransition.started() ) assetTransition.start( 0 );
                break;
            case GAME:
                // While an invitation is up the game is frozen but still drawn, with the
                // invitation drawn over it.
                if ( invitationActive() ) updateInvitation();
                else g.update( delta );

                g.draw();
                if ( invitationActive() ) drawInvitation();
                g.appTransition.draw();
                if ( g.app != null && g.app.loadingAssets ) Tools.drawLoadingAsyncProgress( this, g.app.loadingProgress, g.app.landscape );

                drawTestAds();
                shareScreen();

                // The ad timer does not run during the introduction.
                if ( !introduction ) g.adTimer -= delta;
                g.autoSaveTimer -= delta;
                g.backInputT -= delta;

                timeSinceResume += delta;
                checkBannerObedience();
                break;
        }

        assetTransition.draw();

        // BACK stays pressed over many frames; the 0.5 s delay stops repeated prompts. A
        // confirmation appears only when exitapp() returns false. An open game or room leaves on
        // the press, and a main-room window, the shop or the fridge closes itself: they take it first.
        if ( Gdx.input.isKeyPressed( Input.Keys.BACK ) && inputDelay < 0 ) {
            inputDelay = 0.5f;

            // An open app other than the introduction, or any open menu window, shop or fridge,
            // consumes the press.
            if ( screen == GAME && ( g.app != null && g.app != g.introduction || g.app == null && ( g.menuWindowOpen() || g.menu.appWindowOpen || g.mainRoomShop.active || g.mainRoom.kitchen.fridgeActive() ) ) ) return;
            if ( !communicator.exitapp() )
                communicator.confirm( new ConfirmInterface() {
                    @Override
                    public void yes () {
                        Gdx.app.exit();
                    }

                    @Override
                    public void no () {

                    }
                }, "\u786e\u8ba4\u9000\u51fa\u5417?" );
        }

    }

    private void checkBannerObedience () {
        if ( g.app != null ) {
            // While an app is open the communicator is asked to check the banner every 1.5
            // seconds.
            bannerCheckT -= delta;
            if ( bannerCheckT < 0 ) {
                bannerCheckT = 1.5f;
                communicator.checkBannerObedience();
            }
        }
    }

    public void showInvitation ( String name, int room ) {
        showInvitation = true;
        invitationName = name;
        invitationRoom = room;
    }

    public void revokeInvitation () {
        showInvitation = false;
        // Clears both rooms' queued flags so neither acts on an invitation that no longer exists.
        g.outdoor.invitationQueued = false;
        g.bomber.invitationQueued = false;
    }

    String invitationName = "Test Player";
    int invitationRoom;
    public boolean showInvitation;

    private boolean invitationActive () {
        // Invitations stay hidden during the level-up app and app transitions and show once those
        // end.
        return showInvitation && g.app != g.levelUp && !g.appTransition.active();
    }

    public float musicIntermissionT = 3f;

    void onAssetsLoaded () {
        a.disposeLoading();
        screen = GAME;
        setOrientation( true );
        initializationDone = true;
        communicator.postConstruct( g.removedAds );
        g.postConstruct();
    }

    // Invitation
    public boolean portrait = true;
    private Circle acceptInvitationBounds = new Circle( 240, 324, 60 ), declineInvitationBounds = new Circle( 415, 480, 45 );
    private Circle acceptInvitationLandBounds = new Circle( 400, 155, 60 ), declineInvitationLandBounds = new Circle( 571, 310, 45 );

    void drawInvitation () {
        // The card is centred slightly right of the screen middle in either orientation.
        float x = portrait ? 247.5f : 407.5f;
        float y = portrait ? 400 : 230;
        b.begin();
        drawOverlay( Colors.OVERLAY_PURPLE, 0.6f );
        drawTexture( a.invitationR, x, y );
        a.font.getData().setScale( 0.4f );
        a.font.setColor( Color.WHITE );
        // The text is centred across the full width for the current orientation, 36 units above
        // the card's centre.
        a.font.draw( b, "Play with\n" + invitationName + "?", 0, y + 36, portrait ? 480f : 800f, Align.center, false );
        b.end();
    }

    private void updateInvitation () {
        if ( justTouched ) {
            // Portrait buttons are tested with x/y and landscape ones with xLand/yLand, since the
            // two layouts use different world sizes.
            if ( acceptInvitationBounds.contains( x, y ) && portrait || acceptInvitationLandBounds.contains( xLand, yLand ) && !portrait ) {
                onInvitationAccepted();
            } else if ( declineInvitationBounds.contains( x, y ) && portrait || declineInvitationLandBounds.contains( xLand, yLand ) && !portrait ) {
                onInvitationDeclined();
            }
        }
    }

    private void onInvitationAccepted () {
        showInvitation = false;
        Bomber invitedRoom = null;
        // For an outdoors invitation only the queued flag is set; invitedRoom stays null, so
        // nothing is loaded here.
        if ( invitationRoom == Rooms.BOMBER ) {
            invitedRoom = g.bomber;
            g.bomber.invitationQueued = true;
        } else if ( invitationRoom == Rooms.OUTDOORS ) {
            g.outdoor.invitationQueued = true;
        }
        if ( invitedRoom != null && g.app != invitedRoom ) {
            // From the main room, input is detached and the room's assets freed after autosaving
            // before the bomber room loads.
            if ( g.app == null ) {
                Gdx.input.setInputProcessor( null );
                g.autoSave();
                g.mainRoom.disposeAll();
                invitedRoom.load();
            } else if ( g.app != null ) {
                // From another app, that app is marked not playing and disposed before loading the
                // invited room.
                g.appLoader.playingGame = false;
                g.app.dispose();
                invitedRoom.load();
            }
        }
    }

    private void onInvitationDeclined () {
        showInvitation = false;
        pvp.onInvitationDeclined();
    }
    // End Invitation

    // Music logic
    private void playMusic () {
        if ( a.music != null ) {
            if ( g.musicOn ) {
                // Volume moves toward MUSIC_VOLUME at 0.25 per second and is snapped onto it when
                // it overshoots; from 0 to 0.4 this takes 1.6 seconds.
                if ( a.music.getVolume() < MUSIC_VOLUME ) {
                    a.music.setVolume( MathUtils.clamp( a.music.getVolume() + delta / 4, 0, 1 ) );
                    if ( a.music.getVolume() > MUSIC_VOLUME )
                        a.music.setVolume( MUSIC_VOLUME );
                } else if ( a.music.getVolume() > MUSIC_VOLUME ) {
                    a.music.setVolume( MathUtils.clamp( a.music.getVolume() - delta / 4, 0, 1 ) );
                    if ( a.music.getVolume() < MUSIC_VOLUME )
                        a.music.setVolume( MUSIC_VOLUME );
                }
            }
            boolean isPlaying = a.music.isPlaying();
            if ( !g.musicOn || !isPlaying ) {
                if ( g.musicOn && !isPlaying ) {
                    // While music is on but stopped, the pause accumulates; once it exceeds 3
                    // seconds playback restarts at volume 0 and fades in.
                    musicIntermissionT += delta;
                    if ( musicIntermissionT > 3 ) {
                        a.music.play();
                        a.music.setVolume( 0 );
                    }
                } else if ( !g.musicOn && isPlaying ) {
                    a.music.pause();
                }
            }
        }
    }
    public Music.OnCompletionListener onMusicCompletedListener = new Music.OnCompletionListener() {
        @Override
        public void onCompletion ( Music music ) {
            // Restarting the intermission timer at MUSIC_INTERMISSION (0) makes playMusic wait
            // more than 3 seconds before the next play.
            if ( g.app == null || !g.appLoader.playingGame ) {
                musicIntermissionT = MUSIC_INTERMISSION;
            }
            // Back in the main room with no transition running, a new main-room track is chosen.
            if ( g.app == null && !g.appTransition.active() ) {
                a.setMainMusic( -1, false );
            }
        }
    };
    public static final float MUSIC_INTERMISSION = (Main.TEST_LEVELUP_ANIM || Main.TEST_POOP || Main.SHOW_REDIRECT) ? 0 : 0;
    // End Music logic

    // Utils
    void drawTestAds () {}

    // END Utils
    //Sharing
    public boolean shareScreen;
    /**
     * The screenshot is written to this relative path and then handed to communicator.share.
     */
    static final String screenCapturePath = "moy5/screenCapture.png";

    private void shareScreen () {
        // A one-shot request: the flag is cleared whether or not the capture succeeded, so a
        // failure is not retried.
        if ( shareScreen ) {
            if ( Tools.captureScreen( screenCapturePath, 0, 0, 480, 800, true ) ) {
                communicator.share( "\u5206\u4eab\u4f60\u7684\u5ba0\u7269\u5427!", "\u8fd9\u662f\u6211\u7684\u5ba0\u7269\u7684\u7167\u7247!", "\u4f60\u4e5f\u53ef\u4ee5\u6709\u4e00\u4e2a\u81ea\u5df1\u7684\u5ba0\u7269\u54e6!", screenCapturePath );
            }
            shareScreen = false;
        }
    }

    //End: Sharing
    ShapeRenderer adRenderer;

    // Assets
    TransitionListener assetTransListener = new TransitionListener() {
        @Override
        public void transitionDone ( int reference ) {
            onAssetsLoaded();
        }
    };

    // End assets
}

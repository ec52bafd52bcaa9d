/*
 * Gives subclasses shortcut fields copied from a Game or a Main when they are built, so they can
 * reach the batch, assets, preferences and communicator directly. Paired names such as a and
 * assets hold the same reference.
 */
package com.briladex.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briladex.interfaces.Communicator;
import com.briladex.pet7.Game;
import com.briladex.pet7.Main;

public class BaseClass {
    protected Assets a, assets;
    protected SpriteBatch b;
    protected Communicator communicator;
    protected float delta, x, y;
    protected Game g, game;
    protected boolean isTouched, justTouched;
    protected Main m, main;
    protected Preferences prefs;

    protected BaseClass(Game game) {
        this.game = this.g = game;
        main = m = game.m;
        b = game.b;
        communicator = game.communicator;
        assets = a = game.a;
        prefs = game.prefs;
    }

    /**
     * When built from a Main, g and game stay null and only the Main-side fields are filled.
     */
    protected BaseClass(Main main) {
        this.main = this.m = main;
        this.b = main.b;
        this.assets = this.a = main.a;
        this.communicator = main.communicator;
        prefs = main.prefs;
    }

}

/*
 * Abstract base for the app's screens: the constructor copies the shared batch, assets, main,
 * preferences and communicator references from Game, each under a short and a long field name that
 * hold the same object. Subclasses implement the load, update, draw, leave and dispose lifecycle
 * that the app calls.
 */
package com.briladex.handlers;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briladex.interfaces.Communicator;
import com.briladex.pet7.Game;
import com.briladex.pet7.Main;
import com.briladex.utils.Assets;

public abstract class AppHandler
{
	public SpriteBatch b, batch;
	public Assets a, assets;
	public Main m, main;
	public Game g, game;
	public Preferences prefs;
	public boolean loadingAssets;
	public boolean landscape;
	public float loadingProgress;

	public Communicator communicator;

	public AppHandler(Game game)
	{
		// Both names in each pair refer to the same object, so reassigning one does not update the
		// other.
		this.game = this.g = game;
		batch = b = game.b;
		assets = a = game.a;
		main = m = game.m;
		prefs = game.prefs;
		communicator = game.communicator;
	}

	public abstract void dispose(); 
	public abstract void draw();
	public abstract void leave();
	public abstract void load();
	public abstract void update(float delta);

}
